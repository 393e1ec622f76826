/*
 * Builds immutable preference screens. A Builder collects a key, title, summary, icon, flags and
 * child preferences through its setters and add(). build() copies all of it into a new
 * PreferenceGroup, which passes the display values to the Preference base and keeps its own
 * snapshot of the children and the collapsible flag. The same builder can be built again, and each
 * result is independent.
 */
package actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.Maxr1998.modernpreferences.Preference;

/** A screen of preferences; a screen inside another opens as a row of its parent. */
public class PreferenceGroup extends Preference {
    private final List<Preference> preferences;
    private final boolean collapsible;

    protected PreferenceGroup(Builder builder) {
        super(builder.key);
        setTitleRes(builder.titleRes);
        setSummary(builder.summary);
        setSummaryRes(builder.summaryRes);
        setIconRes(builder.iconRes);
        setEnabled(builder.enabled);
        setVisible(builder.visible);
        // The copy is taken before wrapping, so preferences added to the builder after build()
        // never reach this group.
        preferences = Collections.unmodifiableList(new ArrayList<>(builder.preferences));
        collapsible = builder.collapsible;
    }

    public List<Preference> getPreferences() {
        return preferences;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public static class Builder {
        private final Builder parent;
        private final String key;
        private final List<Preference> preferences = new ArrayList<>();
        /**
         * -1 is what each resource field holds when its setter is never called, and it reaches
         * Preference unchanged.
         */
        private int titleRes = -1;
        private int summaryRes = -1;
        private CharSequence summary;
        private int iconRes = -1;
        private boolean enabled = true;
        private boolean visible = true;
        private boolean collapsible;

        public Builder(Builder parent) {
            // A builder made without a key gets the key "root".
            this(parent, "root");
        }

        public Builder(Builder parent, String key) {
            this.parent = parent;
            this.key = key;
        }

        public void setTitle(int res) {
            titleRes = res;
        }

        public void setSummary(int res) {
            summaryRes = res;
        }

        public void setSummary(CharSequence text) {
            summary = text;
        }

        public void setIcon(int res) {
            iconRes = res;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isCollapsible() {
            return collapsible;
        }

        public void setCollapsible(boolean collapsible) {
            this.collapsible = collapsible;
        }

        /**
         * Children keep the order in which they are added.
         */
        public void add(Preference preference) {
            preferences.add(preference);
        }

        public PreferenceGroup build() {
            return new PreferenceGroup(this);
        }
    }
}
