package ui.sections;

import android.content.Context;
import android.util.SparseArray;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.launcher.GameActivity2;
import app.section.Section;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.GameSession;
import app.support.StringIds;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import rewarded.VideoAd;

/**
 * Builds the parameters of a rewarded-video request: the selected world, the offer environment of
 * the game's default values, the reward type and the logged-in account.
 */
public final class VideoRequestHelper {

    private VideoRequestHelper() {
    }

    /**
     * A world id that is not a number, or no selected world, gives -1.
     */
    public static VideoAd.VideoRequestParams createRequestParams(int rewardType, GameSession session) {
        int worldId = -1;
        BkServerWorld world = session.worlds != null ? session.worlds.getSelectedWorld() : null;
        if (world != null && world.id != null) {
            try {
                worldId = Integer.parseInt(world.id);
            } catch (NumberFormatException ignored) {
                // stays -1
            }
        }
        Account account = session.accountManager != null ? session.accountManager.getAccount() : null;
        String loginId = account != null ? account.getLoginId() : null;
        String environment = GameSession2.getInstance().getDefaultValues().fyberEnvironment;
        return new VideoAd.VideoRequestParams(worldId, environment, null, String.valueOf(rewardType), loginId, -1);
    }

    /**
     * The gold shop's rewarded-video row: the first available video ad of the session (its request
     * set from createRequestParams), or null when none is available or it gives no reward. A tap
     * hands onResult the action that shows the video.
     */
    public static Section createSection(GameActivity2 activity, GameSession session, int rewardType,
                                        ResultCallback onResult) {
        SparseArray<VideoAd> videoAds = session != null ? session.getVideoAds() : null;
        if (videoAds == null) {
            return null;
        }
        for (int i = 0; i < videoAds.size(); i++) {
            VideoAd videoAd = videoAds.valueAt(i);
            if (videoAd != null && videoAd.isAdAvailable()) {
                videoAd.setRequest(createRequestParams(rewardType, session));
                return videoAd.getRewardAmount2() > 0 ? new VideoSection(activity, videoAd, onResult) : null;
            }
        }
        return null;
    }

    /** One row: watch a video for the reward. */
    private static final class VideoSection extends SimpleSection {

        private VideoSection(GameActivity2 activity, VideoAd videoAd, ResultCallback onResult) {
            setSelectionListener(item -> onResult.accept((Action) () -> videoAd.show(activity)));
        }

        @Override
        public void bindCell(ICell cell, int index, Context context) {
            MainCell mainCell = (MainCell) cell;
            mainCell.setImageRes(DrawableIds.video_icon);
            mainCell.setTitleRes(context, StringIds.watch_video);
            if (context != null) {
                mainCell.setRightText(context.getString(StringIds.video_reward));
            }
        }

        @Override
        public Object item() {
            return StringIds.watch_video;
        }

        @Override
        public Class cellClassOf() {
            return MainCell.class;
        }

        @Override
        public String sectionName() {
            return "VideoSection";
        }
    }
}
