/*
 * Declares the Retrofit calls the client makes to the server's versioned API. Every operation is a
 * form-encoded POST to the same path, and the server tells them apart only by the value the caller
 * passes in the method field. Each method returns a value instead of taking a Callback, so each
 * call blocks its thread until the body has been converted to the declared type. Apart from
 * checkLogin, cognitoLogin and login, each call sends an authtoken, and all of them send a
 * culture.
 */
package com.obrazo.reception.api;

import com.obrazo.reception.model.response.AcceptAlarm;
import com.obrazo.reception.model.response.Alarm;
import com.obrazo.reception.model.response.Alarms;
import com.obrazo.reception.model.response.AppSettings;
import com.obrazo.reception.model.response.CallRespondentAnswer;
import com.obrazo.reception.model.response.CallRespondentDelivered;
import com.obrazo.reception.model.response.CameraCare;
import com.obrazo.reception.model.response.CheckLoginResponse;
import com.obrazo.reception.model.response.LogoutResponse;
import com.obrazo.reception.model.response.Msg;
import com.obrazo.reception.model.response.MyDetails;
import com.obrazo.reception.model.response.Objects;
import com.obrazo.reception.model.response.OperatorInformation;
import com.obrazo.reception.model.response.PushDeliveryReport;
import com.obrazo.reception.model.response.RegisterForPush;
import com.obrazo.reception.model.response.ReportLocation;
import com.obrazo.reception.model.response.ReportPosition;
import com.obrazo.reception.model.response.Resources;
import com.obrazo.reception.model.response.Respondent;
import com.obrazo.reception.model.response.RespondentGroups;
import com.obrazo.reception.model.response.Respondents;
import com.obrazo.reception.model.response.ResponseCenterMenu;
import com.obrazo.reception.model.response.SendCommand;
import com.obrazo.reception.model.response.SetRespondentGroups;
import com.obrazo.reception.model.response.SetStatus;
import com.obrazo.reception.model.response.TakeCall;
import com.obrazo.reception.model.response.UploadBeaconsUrlResponse;
import com.obrazo.reception.model.response.UserNotes;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ObrazoApiService {
	String prefix = "/ApiV1/";
	
	/**
	 * Declares the same fields as acceptAlarm below; only the method string and the type the reply
	 * is decoded into differ. A null String argument leaves its field out of the form body instead
	 * of sending it empty.
	 */
	@POST(prefix)
	@FormUrlEncoded
	TakeCall takeCall(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("culture") String culture);
	
	@POST(prefix)
	@FormUrlEncoded
	AcceptAlarm acceptAlarm(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("culture") String culture);

	/**
	 * Sends no authtoken, unlike the calls that act on alarms or account data.
	 */
	@POST(prefix)
	@FormUrlEncoded
	CheckLoginResponse checkLogin(@Field("method") String method, @Field("userid") String userid, @Field("brand") String brand, @Field("culture") String culture);
	
	/**
	 * Yields the response body as a String rather than a model object. twiliocapable is a
	 * primitive, so it is always sent as the text true or false, while null String fields such as
	 * adminid are dropped from the form.
	 */
	@POST(prefix)
	@FormUrlEncoded
	String cognitoLogin(@Field("method") String method, @Field("cognitouser") String user,
										@Field("telephonenumber") String phonenumber, @Field("brand") String brand,
										@Field("version") String version, @Field("uuid") String uuid, @Field("twiliocapable") boolean twiliocapable,
										@Field("devicetoken") String deviceToken, @Field("token") String token, @Field("userpool") String userpool, @Field("adminid") String adminid, @Field("culture") String culture);

	/**
	 * Posts a note against one alarm and decodes the reply as OperatorInformation, the same type
	 * returned by markAsDone, the register calls, sendOperatorInformation and transferAlarm.
	 */
	@POST(prefix)
	@FormUrlEncoded
	OperatorInformation createUserNote(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("note") String note, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	Alarm getAlarmFormatted(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("culture") String culture);

	/**
	 * onlyactive is a primitive, so it is sent as true or false on every call; there is no way to
	 * omit it and leave the choice to the server.
	 */
	@POST(prefix)
	@FormUrlEncoded
	Alarms getAlarms(@Field("method") String method, @Field("authtoken") String authToken, @Field("culture") String culture, @Field("onlyactive") boolean onlyactive);

	@POST(prefix)
	@FormUrlEncoded
	AppSettings getAppSettings(@Field("method") String method, @Field("authtoken") String authToken, @Field("app") String app, @Field("culture") String culture);
	
	/**
	 * cameraid is a boxed Long written out with its decimal toString, so 42L becomes 42; a null
	 * cameraid leaves the field out entirely.
	 */
	@POST(prefix)
	@FormUrlEncoded
	CameraCare getCamera(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("cameraid") Long cameraid, @Field("culture") String culture);
	
	@POST(prefix)
	@FormUrlEncoded
	MyDetails getMyDetails(@Field("method") String method, @Field("authtoken") String authToken, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	Objects getObjects(@Field("method") String method, @Field("authtoken") String authToken, @Field("culture") String culture);

    @POST(prefix)
    @FormUrlEncoded
    Resources getResources(@Field("method") String method, @Field("authtoken") String authToken, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	Respondent getRespondent(@Field("method") String method, @Field("authtoken") String authToken, @Field("respondent") String respondent, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	RespondentGroups getRespondentGroups(@Field("method") String method, @Field("authtoken") String authToken, @Field("culture") String culture);

	/**
	 * Filters by one respondentgroup string. setRespondentGroups also posts its groups in a single
	 * string field, so any list encoding is up to the caller.
	 */
	@POST(prefix)
	@FormUrlEncoded
	Respondents getRespondents(@Field("method") String method, @Field("authtoken") String authToken, @Field("respondentgroup") String respondentgroup, @Field("culture") String culture);
	
	@POST(prefix)
	@FormUrlEncoded
	ResponseCenterMenu getResponseCenterMenu(@Field("method") String method, @Field("authtoken") String authToken, @Field("culture") String culture);

    @POST(prefix)
    @FormUrlEncoded
    UploadBeaconsUrlResponse getUploadBeaconsUrl(@Field("method") String method, @Field("authtoken") String authToken, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	UserNotes getUserNotes(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("culture") String culture);

	/**
	 * Like cognitoLogin, yields the body as a String. The password travels as an ordinary form
	 * field in the POST body, not in the URL.
	 */
	@POST(prefix)
	@FormUrlEncoded
	String login(@Field("method") String method, @Field("userid") String userid, @Field("password") String password,
			@Field("telephonenumber") String telephonenumber, @Field("brand") String brand, @Field("version") String version,
			@Field("uuid") String uuid, @Field("twiliocapable") boolean twiliocapable, @Field("devicetoken") String deviceToken, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	LogoutResponse logout(@Field("method") String method, @Field("authtoken") String authToken, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	OperatorInformation markAsDone(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("culture") String culture);

	/**
	 * registerAction, registerReason, sendRegisterCall and sendRegisterCameraViewed declare
	 * identical fields and return type, so the server acts on the method value alone; returnalarm
	 * is always sent.
	 */
	@POST(prefix)
	@FormUrlEncoded
	OperatorInformation registerAction(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("info") String info, @Field("returnalarm") boolean returnalarm, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	RegisterForPush registerForPush(@Field("method") String method, @Field("authtoken") String authToken, @Field("devicetoken") String devicetoken, @Field("app") String app, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	OperatorInformation registerReason(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("info") String info, @Field("returnalarm") boolean returnalarm, @Field("culture") String culture);

	/**
	 * latitude and longitude are boxed Doubles written with Double.toString, so 59.33 is sent as
	 * 59.33 but 0.0001 becomes 1.0E-4, because magnitudes under 0.001 switch to scientific
	 * notation. Null leaves the field out.
	 */
	@POST(prefix)
	@FormUrlEncoded
	ReportPosition report(@Field("method") String method, @Field("authtoken") String authToken, @Field("text") String text, @Field("latitude") Double latitude, @Field("longitude") Double longitude, @Field("culture") String culture);

    /**
     * Sends a location string instead of numeric coordinates.
     */
    @POST(prefix)
    @FormUrlEncoded
    ReportLocation reportLocation(@Field("method") String method, @Field("authtoken") String authToken, @Field("location") String location, @Field("text") String text, @Field("culture") String culture);

	/**
	 * Returns retrofit's raw Response, so no converter runs and the caller reads the status and
	 * body itself. The two preset calls below share this exact signature. Here commandid is a
	 * boxed Integer, while sendCommand sends it as a String.
	 */
	@POST(prefix)
	@FormUrlEncoded
    Response sendCameraCommand(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("cameraid") Long cameraid, @Field("commandid") Integer commandid, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
    Response sendCameraConfigurePreset(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("cameraid") Long cameraid, @Field("commandid") Integer commandid, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
    Response sendCameraGotoPreset(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("cameraid") Long cameraid, @Field("commandid") Integer commandid, @Field("culture") String culture);

	/**
	 * Form names are sent exactly as written, so commandArgs keeps its capital A, unlike every
	 * other field name in this interface.
	 */
	@POST(prefix)
	@FormUrlEncoded
	SendCommand sendCommand(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("commandid") String commandid, @Field("commandArgs") String commandArgs, @Field("message") String message, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	CallRespondentDelivered sendDeliveryConfirmation(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	Msg sendMessage(@Field("method") String method, @Field("authtoken") String authToken, @Field("text") String text, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
    OperatorInformation sendOperatorInformation(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("info") String info, @Field("culture") String culture);

    /**
     * Identifies the push by pushid, alarmid and externalid, any of which is omitted when null.
     * The optional latitude and longitude are encoded the same way as in report.
     */
    @POST(prefix)
    @FormUrlEncoded
    PushDeliveryReport sendPushDeliveryReport(@Field("method") String method, @Field("authtoken") String authToken, @Field("pushid") String pushid, @Field("alarmid") String alarmid, @Field("externalid") String externalid, @Field("app") String app, @Field("text") String text, @Field("latitude") Double latitude, @Field("longitude") Double longitude, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	OperatorInformation sendRegisterCall(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("info") String info, @Field("returnalarm") boolean returnalarm, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	OperatorInformation sendRegisterCameraViewed(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("info") String info, @Field("returnalarm") boolean returnalarm, @Field("culture") String culture);

	/**
	 * time is passed as a preformatted String; this interface does no date formatting.
	 */
	@POST(prefix)
	@FormUrlEncoded
	CallRespondentAnswer sendReply(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("time") String time, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	SetRespondentGroups setRespondentGroups(@Field("method") String method, @Field("authtoken") String authToken, @Field("respondentgroups") String respondentgroups, @Field("culture") String culture);

	@POST(prefix)
	@FormUrlEncoded
	SetStatus setStatus(@Field("method") String method, @Field("authtoken") String authToken, @Field("info") String info, @Field("culture") String culture);
	
	/**
	 * option and info are plain strings whose accepted values are not checked here.
	 */
	@POST(prefix)
	@FormUrlEncoded
	OperatorInformation transferAlarm(@Field("method") String method, @Field("authtoken") String authToken, @Field("alarmid") String alarmid, @Field("option") String option, @Field("info") String info, @Field("culture") String culture);
	
}
