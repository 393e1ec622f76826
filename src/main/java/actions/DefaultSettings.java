/*
 * A preference group whose builder is nested under a parent builder with its own key and produces
 * this screen type when built.
 */
package actions;

/** A settings screen that a section builds. */
public class DefaultSettings extends PreferenceGroup {
    protected DefaultSettings(PreferenceGroup.Builder builder) {
        super(builder);
    }

    public static class Builder extends PreferenceGroup.Builder {
        public Builder(PreferenceGroup.Builder parent, String key) {
            super(parent, key);
        }

        @Override
        public DefaultSettings build() {
            // build returns the subclass, so users of this builder get a DefaultSettings rather
            // than a plain group.
            return new DefaultSettings(this);
        }
    }
}
