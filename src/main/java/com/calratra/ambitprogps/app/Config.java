/*
 * Holds app-wide constants: server endpoints, a messaging topic name, broadcast action names,
 * notification ids, the shared-preferences file name and an upload directory name.
 */
package com.calratra.ambitprogps.app;

public class Config {

    public static final String server_ip = "http://203.0.113.133";
    public static final String FILE_UPLOAD_URL = "http://203.0.113.57/fileUpload.php";

    public static final String TOPIC_GLOBAL = "global";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    /**
     * Name of the shared-preferences file; changing it makes previously saved preferences
     * unreachable.
     */
    public static final String SHARED_PREF = "calratra";

    //File Upload
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
