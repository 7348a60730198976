package com.galtatra;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with the app package com.galtatra.cu.lite.
         */
        public static final String C2D_MESSAGE = "com.galtatra.cu.lite.permission.C2D_MESSAGE";
    }
}
