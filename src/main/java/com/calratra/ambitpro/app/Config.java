/*
 * Holds app-wide constants: notification ids, broadcast action names, a notification topic, two
 * server endpoints, an upload folder name and the shared-preferences file name.
 */
package com.calratra.ambitpro.app;

public class Config {

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String server_ip = "http://203.0.113.133";
    public static final String TOPIC_GLOBAL = "global";

    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String FILE_UPLOAD_URL = "http://203.0.113.57/fileUpload.php";

    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";

    public static final String SHARED_PREF = "calratra";
}
