/*
 * Builds the invite screen from a header section and a provider list, and turns a tapped provider
 * into a share. shareToProvider checks whether the provider's app is installed and opens its store
 * page if it is not. Otherwise it asks the presenter for an invite link and starts the share for
 * that provider only inside the link callback. onLoadData hands the selected world id, the player
 * name and a new AuthNetworkClient to the presenter, whose setWorldInfo calls back into
 * showSections to draw the sections. The fragment is its own view, and createPresenter supplies an
 * InvitePresenter.
 */
package app.invite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import app.ui.base.BaseFragment;

import app.section.Section;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.util.game.InviteUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.support.StringIds;

public class FriendsInviteFragment extends BaseFragment<InviteViewPresenter, InviteView> implements InviteView {

    @Override
    public void showSections() {
        List<Section> sections = new LinkedList<>();
        sections.add(new InviteHeaderSection());
        // Each provider row tap arrives as an untyped value and is cast back to a Provider; the
        // section's extra button on the last row runs refreshInvites.
        sections.add(new InviteProviderSection(provider -> shareToProvider((InviteUtils.Provider) provider), () -> refreshInvites()));
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    @Override
    protected void onLoadData() {
        // world is null when there is no session or no selected world; the presenter then gets -1
        // as the world id.
        final BkServerWorld world = session != null ? session.worlds.getSelectedWorld() : null;
        if (presenter != null && session != null && session.accountManager != null) {
            // Integer.parseInt throws NumberFormatException if the world id string is not a
            // decimal integer.
            presenter.setWorldInfo(world != null ? Integer.parseInt(world.id) : -1,
                session.session.getPlayer().getName(), new AuthNetworkClient());
        }
    }

    private void shareToProvider(InviteUtils.Provider provider) {
        // A null package manager counts as "app not installed" for the WhatsApp and Messenger
        // branches, and makes the MORE branch do nothing.
        PackageManager packageManager = session != null ? session.getPackageManager() : null;
        switch (provider) {
            case WHATS_APP:
                final String packageWhatsApp = InviteUtils.Provider.WHATS_APP.packageName;
                // A provider without a package name cannot be launched or looked up in the store,
                // so the tap is ignored.
                if (packageWhatsApp == null) {
                    break;
                }

                // getLaunchIntentForPackage returns null when the package is absent or has no
                // launcher activity; in both cases the user is sent to the store listing.
                if (packageManager == null || packageManager.getLaunchIntentForPackage(packageWhatsApp) == null) {
                    openPlayStore(packageWhatsApp);
                } else if (presenter != null) {
                    // The share intent is pinned to WhatsApp with setPackage and is only created
                    // once the presenter delivers the link.
                    presenter.requestInviteLink(provider,
                        link -> startShareIntent(packageWhatsApp, (String) link));
                }
                break;
            case FB_MESSENGER:
                final String packageFacebookMessenger = InviteUtils.Provider.FB_MESSENGER.packageName;
                if (packageFacebookMessenger == null) {
                    break;
                }

                if (packageManager == null || packageManager.getLaunchIntentForPackage(packageFacebookMessenger) == null) {
                    openPlayStore(packageFacebookMessenger);
                } else if (presenter != null) {
                    // Unlike the WhatsApp branch, the Messenger intent is checked to resolve
                    // before it is started, so an unresolved intent is dropped without starting
                    // anything.
                    presenter.requestInviteLink(provider,
                        link -> shareIntentIfAvailable(packageFacebookMessenger, (String) link));
                }
                break;
            case FACEBOOK:
                // If the Facebook ShareDialog cannot show link content, no link is requested and
                // nothing happens.
                if (presenter != null && ShareDialog.canShow(ShareLinkContent.class)) {
                    presenter.requestInviteLink(provider,
                        link -> shareLinkViaFacebook((String) link));
                }
                break;
            case MORE:
                if (presenter != null && packageManager != null) {
                    final PackageManager manager = packageManager;
                    presenter.requestInviteLink(provider,
                        link -> showChooser(manager, (String) link));
                }
                break;
            default:
                break;
        }
    }

    private void shareIntentIfAvailable(String packageName, String link) {
        final Intent shareIntent = createShareIntent(packageName, link);
        // getContext is null when the fragment is detached, and resolveActivity is null when no
        // activity handles the intent; either way the share is skipped.
        if (getContext() != null && shareIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(shareIntent);
        }
    }

    private void shareLinkViaFacebook(String link) {
        // The link is shared as the content URL of a ShareLinkContent rather than as plain text.
        final ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
        new ShareDialog(this).show(content);
    }

    private void showChooser(PackageManager packageManager, String link) {
        // Without a package, the query lists every activity that accepts ACTION_SEND with
        // text/plain, one per installed handler.
        final List<ResolveInfo> matches = packageManager.queryIntentActivities(
            createShareIntent(null, link), 0
        );

        // Find and filter the providers which are not in the 'Providers' sections
        List<Intent> targetedShareIntents = new ArrayList<>();
        // Collects the package of each provider that has its own row; providers with a null
        // package add nothing here, so they exclude no app from the chooser.
        List<String> otherProvidersPackages = new ArrayList<>();
        for (InviteUtils.Provider provider : InviteUtils.Provider.values()) {
            if (provider.packageName != null) {
                otherProvidersPackages.add(provider.packageName);
            }
        }

        for (ResolveInfo info : matches) {
            // Apps that already have a provider row are dropped from the chooser so they are not
            // offered twice.
            if (!otherProvidersPackages.contains(info.activityInfo.packageName)) {
                Intent targetedShareIntent = createShareIntent(info.activityInfo.packageName, link);
                // setClassName pins each intent to the exact matching activity, so one app with
                // several share activities yields one intent per activity.
                targetedShareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                if (!targetedShareIntents.contains(targetedShareIntent)) {
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
        }

        // When every handler was filtered out, no chooser is shown at all.
        if (targetedShareIntents.isEmpty()) {
            return;
        }

        // The first remaining intent becomes the chooser's main target and the rest go in
        // EXTRA_INITIAL_INTENTS. For example, with handlers A, B and C left, A is the target and B
        // and C are the extra entries. The chooser title reuses the screen's title string.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
            ResourceManager.getInstance().getStringFromContext(session, getTitleResId()));

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents
            .toArray(new Parcelable[]{}));
        startActivity(chooserIntent);
    }

    private void openPlayStore(String packageName) {
        try {
            // The market: scheme opens the store app; if no activity handles it,
            // ActivityNotFoundException switches to the https store page in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void startShareIntent(String packageName, String link) {
        // Started without a resolve check.
        startActivity(createShareIntent(packageName, link));
    }

    private Intent createShareIntent(String packageName, String link) {
        final Intent invite = new Intent();
        invite.setAction(Intent.ACTION_SEND);
        invite.putExtra(Intent.EXTRA_TEXT, link);
        invite.setType("text/plain");
        // A null package leaves the intent open to any handler, which showChooser relies on for
        // its activity query.
        if (packageName != null) {
            invite.setPackage(packageName);
        }
        return invite;
    }

    private void refreshInvites() {
        showInfoMessage(948);
    }

    /*==================
     *  MVP Overrides
     *==================*/

    @Override
    protected InviteViewPresenter createPresenter() {
        return new InvitePresenter();
    }

    @Override
    protected InviteView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "FriendsInviteFragment";
    }

    @Override
    protected int getTitleResId() {
        // Used both as the screen title and as the chooser title in showChooser.
        return StringIds.inviteTitle;
    }
}
