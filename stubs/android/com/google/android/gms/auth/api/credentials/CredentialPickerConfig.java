// Stand-in for the Play-services credential picker configuration; plain value holder.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {

    private final boolean showCancelButton;

    private CredentialPickerConfig(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public boolean shouldShowCancelButton() {
        return showCancelButton;
    }

    public static final class Builder {
        private boolean showCancelButton = true;

        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showCancelButton);
        }
    }
}
