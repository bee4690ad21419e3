/*
 * Declares a Retrofit multipart upload of debug data to its own path outside /ApiV1/, sending the
 * brand, version and username as request headers.
 */
package com.obrazo.reception.api;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.MultipartTypedOutput;

public interface ObrazoErrorReportApiService {
	@POST("/api/debug/upload")
	Response upload(@Body MultipartTypedOutput multipartTypedOutput,
				    @Header("Skyresponse-Brand") String brand,
					@Header("Skyresponse-Version") String version,
					@Header("Skyresponse-Username") String username);
}
