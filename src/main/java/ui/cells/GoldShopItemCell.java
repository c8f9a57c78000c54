/*
 * Renders one gold shop product row. createView finds the icon, count, price, description, badge
 * and status views inside the base cell's content view and reads the animation preference. The
 * setters then fill those views, and reset returns them to an empty state so the cell can be
 * reused. updateStatus picks a status image from the product's flags and fades it in; for some
 * flags it also schedules a shake of the icon 2500 ms later, through a Runnable kept in
 * pendingShake. createView must run before reset or any setter, because every view field is
 * assigned there.
 */
package ui.cells;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.main.goldshop.GoldShopHelper;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.view.BkTextView;
import com.dorrefen.bk.view.ImageLoader;

import app.support.AnimIds;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;
import app.ui.util.ViewUtils;
import app.log.Logger;
import com.dorrefen.bk.model.server.Product;

/**
 * Gold shop item cell
 */
public class GoldShopItemCell extends BaseCell {

    private ImageView iconView;

    private BkTextView countView;

    private TextView priceView;
    private TextView descriptionView;

    private ImageView badgeView;

    private ImageView statusView;

    /**
     * Read once per createView from the default preferences, so a later change of the setting only
     * affects newly created cells. When it is false, updateStatus skips both the fade and the
     * shake.
     */
    private boolean animationsEnabled = true;

    /**
     * The shake Runnable currently posted on iconView. It is kept so that reset and the next
     * updateStatus can remove it before it fires on a reused cell.
     */
    private Runnable pendingShake;

    @Override
    public void reset() {
        super.reset();
        setContentVisible(true, true);
        iconView.setImageDrawable(null);
        // Removing the pending shake before nulling the field stops a shake meant for the previous
        // product from starting on the reused icon.
        iconView.removeCallbacks(pendingShake);
        pendingShake = null;
        iconView.clearAnimation();
        countView.setVisibility(View.GONE);
        setPrice(null);
        setDescription(null);
        badgeView.setImageDrawable(null);
        statusView.setVisibility(View.GONE);
        statusView.setImageDrawable(null);
        // updateStatus marks the status view as having transient state while it fades. Clearing
        // the flag here, as well as in the animation listener, means it never outlives a reset.
        if (statusView.hasTransientState()) {
            statusView.setHasTransientState(false);
        }
        statusView.clearAnimation();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        final View contentView = super.createView(inflater, parent);
        iconView = (ImageView) ViewUtils.findChildView(contentView, MenuIds.gold_shop_icon);
        priceView = (TextView) ViewUtils.findChildView(contentView, MenuIds.gold_shop_price);
        descriptionView = (TextView) ViewUtils.findChildView(contentView, MenuIds.gold_shop_description);
        badgeView = (ImageView) ViewUtils.findChildView(contentView, MenuIds.gold_shop_badge);
        countView = (BkTextView) ViewUtils.findChildView(contentView, MenuIds.gold_shop_count);
        statusView = (ImageView) ViewUtils.findChildView(contentView, MenuIds.gold_shop_status);
        // A missing key counts as enabled.
        animationsEnabled = ResourceManager.getInstance().getDefaultPreferences().getBoolean(
                "areAnimationsEnabled", true);
        return contentView;
    }

    /**
     * Only a positive count shows and fills the view, formatted with the gold_shop_count_format
     * string. Zero or a negative count leaves the view as it is, which after reset means hidden.
     */
    public void setCount(int count) {
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.format(countView.getContext().getString(StringIds.gold_shop_count_format), count));
        }
    }

    public void setDescription(String description) {
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        descriptionView.setText(description);
    }

    /**
     * The view is hidden for null or empty input. A numeric string is reformatted: "1500" is
     * parsed to 1500 and passed to ResourceManager.formatNumber. A non-integer such as "1.99" or
     * "" throws NumberFormatException, which is logged, and the raw string is shown instead. A
     * null price leaves the old text in place while the view is hidden.
     */
    public void setPrice(String price) {
        priceView.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
        if (price != null) {
            try {
                int priceNumber = Integer.parseInt(price);
                price = ResourceManager.getInstance().formatNumber(priceNumber);
            } catch (NumberFormatException e) {
                Logger.withTag("GoldShopItemCell").log(e.getMessage());
            }
            priceView.setText(price);
        }
    }

    public void setBadge(Product product) {
        // GoldShopHelper returns 0 when the product has no badge; the drawable is then cleared so
        // a reused cell shows none.
        int badge = GoldShopHelper.getBadgeDrawable(product);
        if (badge != 0) {
            ImageLoader.loadImageSafely(badgeView.getContext(), badgeView, badge);
        } else {
            badgeView.setImageDrawable(null);
        }
    }

    public void updateStatus(Context context, Product product) {
        // The status view stays invisible while the image is requested and is shown afterwards.
        statusView.setVisibility(View.INVISIBLE);
        // Flags are checked in priority order, so a product that is both a special offer and a
        // best seller gets the special offer image. With no matching flag nothing is loaded and
        // the view keeps its current drawable, which reset clears.
        if (product.isSpecialOffer() || product.isLimitedOffer()) {
            Picasso.get().load(DrawableIds.gold_status_special_offer).into(statusView);
        } else if (product.isBestSeller()) {
            Picasso.get().load(DrawableIds.gold_status_best_seller).into(statusView);
        } else if (product.isBestValue()) {
            Picasso.get().load(DrawableIds.gold_status_best_value).into(statusView);
        } else if (product.isNewOffer()){
            Picasso.get().load(DrawableIds.gold_status_new).into(statusView);
        }
        statusView.setVisibility(View.VISIBLE);

        statusView.clearAnimation();
        // With animations disabled the method returns here, so the shake below is not scheduled
        // either.
        if (!animationsEnabled) return;
        if (context != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(context, AnimIds.fade_in);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (statusView.hasTransientState()) {
                        statusView.setHasTransientState(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Transient state asks the parent, such as a RecyclerView, not to recycle the view
            // while the fade runs; the listener clears it when the animation ends.
            if (!statusView.hasTransientState()) {
                statusView.setHasTransientState(true);
            }
            statusView.startAnimation(fadeIn);
        }
        iconView.clearAnimation();
        // Only limited offers, best sellers, best values and new offers shake. A product whose
        // only flag is special offer gets the fade but no shake, and a null context skips both.
        if (context != null && (product.isLimitedOffer() || product.isBestSeller() || product.isBestValue() || product.isNewOffer())) {
            Animation shake = AnimationUtils.loadAnimation(context, AnimIds.shake);
            // The shake starts 2500 ms later on the icon view's thread. Reset cancels it if it is
            // still pending.
            iconView.removeCallbacks(pendingShake);
            pendingShake = () -> animateIcon(shake);
            iconView.postDelayed(pendingShake, 2500);
        }
    }

    private void animateIcon(Animation animation) {
        iconView.startAnimation(animation);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.cell_gold_shop_item;
    }

    @Override
    protected int getContentId() {
        return MenuIds.cell_content;
    }

    @Override
    protected void applyPadding(View contentView) {
        // nothing to apply for this cell
    }

    public void setIconRes(int iconRes) {
        ImageLoader.loadImageSafely(iconView.getContext(), iconView, iconRes);
    }

    public void setAmountIconRes(int amountIcon) {
        // Puts the currency icon after the price text: on the right in left-to-right layouts, and
        // on the left when isRightToLeft is set. The other sides get 0, which removes any drawable
        // there.
        priceView.setCompoundDrawablesWithIntrinsicBounds(isRightToLeft ? amountIcon : 0, 0, isRightToLeft
                ? 0
                : amountIcon, 0);
    }
}
