package com.belbelio.armcloudsdk;

/** R of the cloud-phone SDK layer: its names, the app's resource table values. */
public final class R {

    public static final class string {
        private string() {}

        public static int arm_cloud_sdk_error_create_room_fail = 0x7f1100dd;
        public static int arm_cloud_sdk_error_file_center_url_null = 0x7f1100de;
        public static int arm_cloud_sdk_error_file_not_exist = 0x7f1100df;
        public static int arm_cloud_sdk_error_file_path_empty = 0x7f1100e0;
        public static int arm_cloud_sdk_error_file_size_exceeds_limit = 0x7f1100e1;
        public static int arm_cloud_sdk_error_join_multi_room_fail = 0x7f1100e2;
        public static int arm_cloud_sdk_error_join_room_fail = 0x7f1100e3;
        public static int arm_cloud_sdk_error_non_file_type = 0x7f1100e4;
        public static int arm_cloud_sdk_error_pad_code_null = 0x7f1100e5;
        public static int arm_cloud_sdk_error_start_general_container_null = 0x7f1100e6;
        public static int arm_cloud_sdk_error_start_general_context_null = 0x7f1100e7;
    }
}
