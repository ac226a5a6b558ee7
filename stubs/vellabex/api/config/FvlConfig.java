// Stand-in for the device's VoIP platform service: names of its config keys.
package vellabex.api.config;

public class FvlConfig {

    public static final class CallFeature {

        public static final class Global {
            /** 1 = audio only; any other value enables video answer. */
            public static final String KEY_DEFAULT_ANSWER_MODE = "CallFeature.Global.DefaultAnswerMode";
        }
    }
}
