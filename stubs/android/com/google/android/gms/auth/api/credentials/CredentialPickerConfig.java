// Stand-in for the Play-services credential picker configuration; plain: the stand-in picker
// has no options, so the configuration carries nothing.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {

    private CredentialPickerConfig() {
    }

    public static final class Builder {

        public Builder setShowCancelButton(boolean showCancelButton) {
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig();
        }
    }
}
