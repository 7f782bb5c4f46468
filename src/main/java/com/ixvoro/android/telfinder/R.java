package com.ixvoro.android.telfinder;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int camera_id = 0x7f0300cd;
        public static final int show_fps = 0x7f030413;

        private attr() {
        }
    }

    public static final class id {
        public static final int any = 0x7f080061;
        public static final int back = 0x7f08006a;
        public static final int front = 0x7f080153;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] CameraBridgeViewBase = {0x7f0300cd, 0x7f030413};
        public static final int CameraBridgeViewBase_camera_id = 0;
        public static final int CameraBridgeViewBase_show_fps = 1;

        private styleable() {
        }
    }
}
