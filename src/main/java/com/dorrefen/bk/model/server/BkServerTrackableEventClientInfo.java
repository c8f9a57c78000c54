/*
 * Holds the client-side description of a trackable event as read from a server property list. It
 * covers display keys and their format arguments, reward maps, flags for package kinds, buttons,
 * and per-task or per-day reward lists. Fields marked @Extract are filled by the matching model
 * extractor, whose keys match the field names or the annotation's name where one is given. The
 * getters turn raw argument arrays into display-ready copies through ResourceManager, and they
 * choose one product identifier by a key that ResourceManager supplies. ButtonHolder adds
 * factories for buttons built in code and derives a link button's type once extraction has
 * finished.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;

import java.util.HashMap;
import java.util.Map;

import galvodex.Extract;
import galvodex.external.IOnExtractionFinishListener;
import tutorial.TutorialTag;

public class BkServerTrackableEventClientInfo {

    @Extract public boolean specialOffer;
    @Extract public String imageKey;
    @Extract public String titleLocKey;
    @Extract public String[] titleLocArgs;
    @Extract public String[] descriptionLocArgs;
    @Extract public String descriptionLocKey;
    @Extract public Map<String, Integer> rewards;
    /**
     * Starts at -1, and that value is passed in as the default for the "order" key.
     */
    @Extract public int order = -1;
    @Extract public String successTitleLocKey;
    @Extract public String[] successTitleLocArgs;
    @Extract public String[] onProgressLocArgs;
    @Extract public String onProgressLocKey;
    @Extract public String requirementImageKey;
    @Extract public ButtonHolder[] buttonList;
    /**
     * Boxed, so before extraction it is null rather than zero.
     */
    @Extract public Integer timeLimitInSeconds;
    @Extract public SpecialPackageRewards[] taskRewards;
    @Extract public SpecialPackageRewards[] dailyRewards = null;
    @Extract public boolean dailyReward;
    @Extract(name = "emperorPack") public boolean isEmperorPack;
    @Extract(name = "kingPack") public boolean isKingPack;
    @Extract(name = "starterPack") public boolean isStarterPack;
    @Extract(name = "activityGift") public boolean isActivityGift;
    @Extract(name = "activityPointReward") public boolean isActivityPointReward;
    @Extract(name = "taskPackage") public boolean isTaskPackage;
    @Extract(name = "dailyRewardPackage") public boolean isDailyRewardPackage;
    /**
     * Read from the "displayDescriptionLocKey" key; the is and should prefixes on these flags are
     * not part of the plist keys.
     */
    @Extract(name = "displayDescriptionLocKey") public boolean shouldDisplayDescriptionLocKey;

    // Facebook related
    @Extract String facebookNameLocKey;
    @Extract String[] facebookNameLocArgs;
    @Extract String facebookDescLocKey;
    @Extract String[] facebookDescLocArgs;

    /**
     * Starts as an empty map, and this map is what the extractor receives as the default for
     * "productIdentifiers".
     */
    @Extract Map<String, String> productIdentifiers = new HashMap<>();

    /**
     * Returns null for null input. Otherwise it clones the array, so the stored arguments are
     * never rewritten, and replaces each element with ResourceManager's formatNumberOrDefault
     * result, passing the argument itself as the fallback. For example, an input of length 2 makes
     * two formatting calls and returns a new length-2 array.
     */
    private String[] localizeArgs(String[] args) {
        String[] localizedArgs = null;
        if (args != null) {
            localizedArgs = args.clone();
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                localizedArgs[i] = ResourceManager.getInstance()
                        .formatNumberOrDefault(arg, arg);
            }
        }
        return localizedArgs;
    }

    /**
     * Each of the four localized getters builds a new array on every call, so a cached result
     * won't reflect later changes to the raw arguments.
     */
    public String[] getLocalizedDescriptionArgs() {
        return localizeArgs(this.descriptionLocArgs);
    }

    public String[] getLocalizedOnProgressArgs() {
        return localizeArgs(this.onProgressLocArgs);
    }

    /**
     * Looks up the map by ResourceManager's current product identifier key; a key that is not in
     * the map gives null.
     */
    public String getProductIdentifier() {
        return this.productIdentifiers.get(ResourceManager.getInstance().getProductIdentifierKey());
    }

    public String[] getLocalizedSuccessTitleArgs() {
        return localizeArgs(this.successTitleLocArgs);
    }

    public String[] getLocalizedTitleArgs() {
        return localizeArgs(this.titleLocArgs);
    }

    /**
     * The same button model serves buttons read from the plist and buttons built by the factories
     * below. The type codes skip 4, and TYPE_OPEN_LINK is set only by onFinishedExtracting.
     */
    public static class ButtonHolder implements IOnExtractionFinishListener {
        public static final int TYPE_CONTINUE = 0;
        public static final int TYPE_ACCEPT = 1;
        public static final int TYPE_GO_TO = 2;
        public static final int TYPE_CLOSE = 3;
        public static final int TYPE_OPEN_LINK = 5;

        @Extract(name = "textLocKey") public String textIdKey;
        @Extract(name = "iconKey")    public String iconIdKey;
        /**
         * Not extracted; only createAcceptButton and createGoToButton set it, from a TutorialTag
         * for the matching ViewTag.
         */
        public String label;
        @Extract(name = "dismissesEvent") public boolean shouldDismissEvent;
        @Extract                      public String goToAction;
        @Extract                      public String link;
        // derived, not extracted
        public int type = TYPE_CONTINUE;

        /**
         * Every factory sets shouldDismissEvent to true, and only the continue and accept buttons
         * get an icon key.
         */
        public static ButtonHolder createContinueButton() {
            ButtonHolder buttonHolder = new ButtonHolder();
            buttonHolder.iconIdKey = "event_button_red_accept";
            buttonHolder.textIdKey = "_continue";
            buttonHolder.shouldDismissEvent = true;
            buttonHolder.type = TYPE_CONTINUE;
            return buttonHolder;
        }

        public static ButtonHolder createCloseButton() {
            ButtonHolder buttonHolder = new ButtonHolder();
            buttonHolder.textIdKey = "close";
            buttonHolder.type = TYPE_CLOSE;
            buttonHolder.shouldDismissEvent = true;
            return buttonHolder;
        }

        public static ButtonHolder createAcceptButton() {
            ButtonHolder buttonHolder = new ButtonHolder();
            buttonHolder.iconIdKey = "event_button_red_accept";
            buttonHolder.textIdKey = "accept";
            buttonHolder.shouldDismissEvent = true;
            buttonHolder.type = TYPE_ACCEPT;
            buttonHolder.label = TutorialTag.of(ViewTag.BUTTON_ACCEPT).tagName();
            return buttonHolder;
        }

        /**
         * A shortcut that fixes the text key to "go_to_title".
         */
        public static ButtonHolder createGoToTitleButton(String goToAction, String link) {
            return createGoToButton("go_to_title", goToAction, link);
        }

        public static ButtonHolder createGoToButton(String textKey, String goToAction, String link) {
            ButtonHolder buttonHolder = new ButtonHolder();
            buttonHolder.textIdKey = textKey;
            buttonHolder.shouldDismissEvent = true;
            buttonHolder.type = TYPE_GO_TO;
            buttonHolder.goToAction = goToAction;
            buttonHolder.link = link;
            buttonHolder.label = TutorialTag.of(ViewTag.BUTTON_GO_TO).tagName();
            return buttonHolder;
        }

        /**
         * The ClientInfo extractor calls this after each button is filled. Any non-null link
         * overrides the type, so a button with both a goToAction and a link ends up as
         * TYPE_OPEN_LINK. The factories don't call it, so createGoToButton with a link keeps
         * TYPE_GO_TO.
         */
        @Override public void onFinishedExtracting() {
            if (this.link != null) {
                this.type = TYPE_OPEN_LINK;
            }
        }
    }

    /**
     * Has no finish callback, so its fields stay exactly as the extractor wrote them.
     */
    public static class SpecialPackageRewards{
        @Extract public Map<String, Integer> rewards;
        @Extract public String taskTitleLocKey;
        @Extract public String[] taskTitleLocArgs;
    }
}
