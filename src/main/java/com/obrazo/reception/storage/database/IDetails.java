package com.obrazo.reception.storage.database;

import java.util.Date;

/**
 * One detail row as the details list shows it. Implemented by the stored alarm details, user
 * details and user notes. A render type of 1 marks a camera row whose data is CameraCare JSON.
 */
public interface IDetails {

    String getLabel();

    String getValue();

    String getStyle();

    String getType();

    String getData();

    String getThumb();

    Date getUtc();

    int getRenderType();
}
