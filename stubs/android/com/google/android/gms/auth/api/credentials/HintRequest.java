// Stand-in for the Play-services hint request; plain: the stand-in picker knows no number, so
// the request carries nothing.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {

    private HintRequest() {
    }

    public static final class Builder {

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            return this;
        }

        public HintRequest build() {
            return new HintRequest();
        }
    }
}
