// Stand-in for the Pgyer crash-report/distribution SDK: keeps the context and does nothing else.
package com.pgyer.pgyersdk;

import android.content.Context;

public class PgyerSDKManager {

    public static class Init {
        private Context context;

        public Init setContext(Context context) {
            this.context = context;
            return this;
        }

        public void start() {
        }
    }
}
