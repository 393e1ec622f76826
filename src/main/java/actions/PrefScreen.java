/*
 * Makes PrefScreen a DefaultSettings whose Builder passes the parent builder and key straight to
 * DefaultSettings.Builder, with build() narrowing the result to PrefScreen.
 */
package actions;

/** A settings screen that a section builds and hands on to its sub-sections. */
public class PrefScreen extends DefaultSettings {
    protected PrefScreen(PreferenceGroup.Builder builder) {
        super(builder);
    }

    public static class Builder extends DefaultSettings.Builder {
        public Builder(PreferenceGroup.Builder parent, String key) {
            super(parent, key);
        }

        @Override
        public PrefScreen build() {
            return new PrefScreen(this);
        }
    }
}
