// Stand-in for the Play-services hint request; plain value holder.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {

    private final CredentialPickerConfig hintPickerConfig;
    private final boolean phoneNumberIdentifierSupported;

    private HintRequest(CredentialPickerConfig hintPickerConfig, boolean phoneNumberIdentifierSupported) {
        this.hintPickerConfig = hintPickerConfig;
        this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
    }

    public CredentialPickerConfig getHintPickerConfig() {
        return hintPickerConfig;
    }

    public boolean isPhoneNumberIdentifierSupported() {
        return phoneNumberIdentifierSupported;
    }

    public static final class Builder {
        private CredentialPickerConfig hintPickerConfig;
        private boolean phoneNumberIdentifierSupported;

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            this.hintPickerConfig = config;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            this.phoneNumberIdentifierSupported = supported;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(hintPickerConfig, phoneNumberIdentifierSupported);
        }
    }
}
