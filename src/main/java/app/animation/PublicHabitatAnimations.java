/*
 * Builds the sprite animation tables for four kinds of public habitat (castle, fortress, city and
 * metropolis) and hands them to the base provider through three overridden hooks.
 * getPermanentAnimations and getTemporaryAnimations each fill a SparseArray keyed by habitat type
 * id with lists of FrameSequence or FrameSequenceGroup entries. Those entries come from small
 * static factories that turn a sprite name, a frame duration and a position into an AnimationFrame
 * driven by a PathAnimation. getAnimationCache builds construction-site sequences from
 * ConstructionSpec objects: each spec needs withLevels before it is applied, and it then writes
 * one composite frame per level into a FrameSequence named after its building key. Nothing is
 * cached between calls, and the random ship choice and random worker timings are drawn again each
 * time.
 */
package app.animation;

import android.util.SparseArray;

import app.animation.sprite.AnimationFrame;
import app.animation.sprite.FrameSequence;
import app.animation.sprite.FrameSequenceGroup;
import app.animation.sprite.PathAnimation;
import app.support.GameSession;
import bitmapcache.AnimationFlags;

import com.dorrefen.bk.animations.AbstractBuildingAnimationsProvider;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every hook rebuilds its tables from literals on each call, so the ship picked in cityAnimations
 * and the worker durations from createParts can differ from one call to the next.
 */
public class PublicHabitatAnimations extends AbstractBuildingAnimationsProvider {

    /**
     * Default scale of 1.0. ConstructionPart, FrontPart and SidePart use it when no scale is
     * given, and the stone pit smoke uses it too.
     */
    private static final float SCALE_NORMAL = 1.0f;
    /**
     * Building keys for the construction maps. Each key also becomes a FrameSequence name and so
     * the middle part of the construction sprite name. getAnimationCache merges all four maps with
     * putAll, so a key reused in two maps would keep only the later map's specs.
     */
    private static final String ARSENAL = "arsenal";
    private static final String FARM = "farm";
    private static final String KEEP = "keep";
    private static final String LIBRARY = "library";
    private static final String LUMBERJACK = "lumberjack";
    private static final String MARKET = "market";
    private static final String ORE_MINE = "ore_mine";
    private static final String QUARRY = "quarry";
    private static final String TAVERN = "tavern";
    private static final String WALL = "wall";
    private static final String FORGE = "forge";
    private static final String SAWMILL = "sawmill";
    private static final String FORTRESS_WALL = "fortress_wall";
    private static final String BARRACKS = "barracks";
    private static final String MARKETPLACE = "marketplace";
    private static final String UNIVERSITY = "university";
    private static final String TOWNHALL = "townhall";
    private static final String TAVERN_AREA = "tavern_area";
    private static final String STONE_PIT = "stone_pit";
    private static final String MILL = "mill";
    private static final String ENTERTAINMENT_QUARTER = "entertainment_quarter";
    private static final String MILITARY_ACADEMY = "military_academy";
    private static final String UNIVERSITY_AREA = "university_area";
    private static final String CITY_WALL = "city_wall";
    private static final String EMBASSY = "embassy";
    private static final String HARBOUR_AREA = "harbour_area";
    private static final String TAVERN_QUARTER = "tavern_quarter";
    private static final String STONE_WORKSHOP = "stone_workshop";
    private static final String WOOD_WORKSHOP = "wood_workshop";
    private static final String RESIDENTIAL_QUARTER = "residential_quarter";
    private static final String ORE_WORKSHOP = "ore_workshop";
    private static final String ACADEMY = "academy";
    private static final String METROPOLIS_EMBASSY = "metropolis_embassy";
    private static final String METROPOLIS_MILITARY_ACADEMY = "metropolis_military_academy";
    private static final String METROPOLIS_RESIDENTIAL_QUARTER = "metropolis_residential_quarter";
    private static final String METROPOLIS_WALL = "metropolis_wall";
    private static final String PORT_QUARTER = "port_quarter";
    /**
     * Capitalised sequence names for the castle wall and keep flags, separate from the lowercase
     * WALL and KEEP construction keys.
     */
    private static final String WALL_FORMAT = "Wall";
    private static final String KEEP_FORMAT = "Keep";

    /**
     * Spec whose sprite names carry the metropolis type. Every metropolis entry creates it without
     * parts, so createParts returns a zero-length child array.
     */
    private static final class MetropolisConstruction extends
        ConstructionSpec {

        private MetropolisConstruction(int posX, int posY,
            ConstructionPart... parts) {
            super("metropolis", posX, posY, parts);
        }
    }

    /**
     * Spec with the city type. All city entries pass no parts, so their sites have no worker
     * children.
     */
    private static final class CityConstruction extends ConstructionSpec {

        private CityConstruction(int posX, int posY, ConstructionPart... parts) {
            super("city", posX, posY, parts);
        }
    }

    /**
     * Spec with the fortress type. Each fortress entry passes exactly one plain ConstructionPart.
     */
    private static final class FortressConstruction extends
        ConstructionSpec {

        private FortressConstruction(int posX, int posY,
            ConstructionPart ... parts) {
            super("fortress", posX, posY, parts);
        }
    }

    /**
     * Spec with the castle type. Most castle entries pass FrontPart and SidePart workers, but
     * ORE_MINE and QUARRY pass none.
     */
    private static final class CastleConstruction extends ConstructionSpec {

        private CastleConstruction(int posX, int posY,
            ConstructionPart ... parts) {
            super("castle", posX, posY, parts);
        }
    }

    /**
     * Package-level entry point that createParts uses to make each scaled worker child.
     */
    static AnimationFrame newScaledAnimation(String name, int frameDuration, int posX, int posY, float scaleX,
                                             float scaleY, boolean isMirrored) {
        return buildScaledAnimation(name, frameDuration, posX, posY, scaleX, scaleY, isMirrored);
    }

    /**
     * Package-level entry point that applyTo uses to make the composite construction frame with
     * its worker children.
     */
    static AnimationFrame buildAnimationWithParts(String spriteName, int frameDuration, int posX, int posY,
                                                  AnimationFrame[] childParts) {
        return buildAnimationWithChildren(spriteName, frameDuration, posX, posY, childParts);
    }

    /**
     * Permanent city animations: a wood workshop sequence, a waterfall, a residential windmill and
     * exactly one ship. ArrayUtils.randomElement picks the ship from two half-scale groups, so a
     * call gets either the right-hand ship at (450, 519) or the left-hand ship at (17, 537), never
     * both.
     */
    private List cityAnimations() {
        List frameSequences = new ArrayList();
        FrameSequence anim2 = new FrameSequence("WoodWorkshop");
        // Level 2 lists only the l2 wheel.
        anim2.setFrames(
            2,
            buildAnimation("anim_wood_worskshop_wheel_l2", 200, 406, 880)
        );
        // Level 3 lists the l2 wheel again alongside the l3 wheel at (541, 989).
        anim2.setFrames(
            3,
            buildAnimation("anim_wood_worskshop_wheel_l2", 200, 406, 880),
            buildAnimation("anim_wood_worskshop_wheel_l3", 200, 541, 989)
        );
        frameSequences.add(anim2);
        frameSequences.add(
            singleAnimation("anim_waterfall", 200, 319, 44)
        );
        FrameSequence anim3 = new FrameSequence("ResidentialQuarter");
        AnimationFrame animWindmill = buildAnimation("anim_residential_quarter_windmill", 100, 150, 120);
        // One windmill frame instance is passed for the whole range from 1 to 5, not a separate
        // frame per level.
        anim3.setFramesRange(1, 5, animWindmill);
        frameSequences.add(anim3);
        // Both ships use 0.5 for start and end scale and false for the flag passed to setRepeat.
        FrameSequenceGroup[] animations = {
            new FrameSequenceGroup(new AnimationFrame[]{buildScaledAnimation("anim_ship_right", 100,
                    450, 519, 0.5f, 0.5f, false)}),
            new FrameSequenceGroup(new AnimationFrame[]{buildScaledAnimation("anim_ship_left", 100, 17, 537,
                    0.5f, 0.5f, false)})
        };
        frameSequences.add(
            ArrayUtils.randomElement(animations)
        );

        return frameSequences;
    }

    /**
     * Immutable empty list from Collections.emptyList. Calling add on it throws
     * UnsupportedOperationException, so it must not be extended in place.
     */
    private List citySecondaryAnimationsEmpty() {
        return Collections.emptyList();
    }

    /**
     * getTemporaryAnimations registers this list under the CASTLE type id. It holds two looping
     * groups, a Wall sequence, and ten path animations, each built from a start point and an end
     * point.
     */
    private List citySecondaryAnimations() {
        List frameSequenceGroups = new ArrayList();
        frameSequenceGroups
            .add(singleAnimation("anim_axemen_chopping", 100, 530, 870
            ));
        // The scythe hands are a child of the wheat sprite, so both come from one AnimationFrame
        // built by animationWithChildren.
        AnimationFrame[] cornChildren = new AnimationFrame[1];
        cornChildren[0] = buildAnimation("anim_scythe_hands", 100, 222, 985);
        frameSequenceGroups
            .add(animationWithChildren("anim_wheat_cut", 100, 211, 970, cornChildren));
        // One talkingPeople instance is shared by levels 1 through 4 of the Wall sequence below.
        // Level 5 is not set there.
        AnimationFrame talkingPeople = buildAnimation("anim_people_talking_market", 100, 254, 588
        );
        frameSequenceGroups
            .add(new FrameSequence("Wall")
                .setFrames(
                    1,
                    talkingPeople
                )
                .setFrames(
                    2,
                    talkingPeople
                )
                .setFrames(
                    3,
                    talkingPeople
                )
                .setFrames(
                    4,
                    talkingPeople
                ));
        // createPathAnimation takes a z order first: 1 for the pigeons and the eagle, 2 for the
        // walkers, carts and knight. The pigeons start at a negative x of -109 and end at (639,
        // 198), with a duration setting of 4.
        frameSequenceGroups.add(createPathAnimation(1, "anim_pigeons",
            new PathAnimation.Builder(-109.0F, 444.0F)
                .setEnd(639.0F, 198.0F)
                .setFrameDuration(100).setDurationSeconds(4)
                .build()
        ));
        // A new eagle group is built for this list. metropolisSecondaryAnimations calls
        // eagleAnimation separately, so the two lists never share an instance.
        frameSequenceGroups.add(eagleAnimation());

        // Walkers come in back/front pairs on one track run in opposite directions. The cart back
        // sprite goes from (497, 1135) to (317, 754) with grid (9, 1), and the next entry goes
        // from (317, 754) to (497, 1135) with grid (9, 0). Both use duration 14 and frame duration
        // 100.
        frameSequenceGroups.add(createPathAnimation(2, "anim_farmer_cart_back",
            new PathAnimation.Builder(497, 1135)
                .setEnd(317, 754).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 1)
                .build()
        ));
        frameSequenceGroups.add(createPathAnimation(2,
            "anim_farmer_cart_front",
            new PathAnimation.Builder(317, 754)
                .setEnd(497, 1135).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 0).build()
        ));
        // The couple pair uses the same pattern on a track shifted a few pixels, from (503, 1135)
        // to (331, 768).
        frameSequenceGroups.add(createPathAnimation(2,
            "anim_people_walking_couple_back",
            new PathAnimation.Builder(503, 1135)
                .setEnd(331, 768).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 1)
                .build()
        ));
        frameSequenceGroups.add(createPathAnimation(2,
            "anim_people_walking_couple_front",
            new PathAnimation.Builder(331, 768)
                .setEnd(503, 1135).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 0).build()
        ));
        frameSequenceGroups.add(createPathAnimation(2,
            "anim_people_walking_female_back",
            new PathAnimation.Builder(508, 1135)
                .setEnd(335, 772).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 1)
                .build()
        ));
        frameSequenceGroups.add(createPathAnimation(2,
            "anim_people_walking_female_front",
            new PathAnimation.Builder(335, 772)
                .setEnd(508, 1135).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 0).build()
        ));
        // The male pair reuses exactly the female pair's track, (508, 1135) to (335, 772), so the
        // two groups draw along the same line.
        frameSequenceGroups.add(createPathAnimation(2,
            "anim_people_walking_male_back",
            new PathAnimation.Builder(508, 1135)
                .setEnd(335, 772).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 1)
                .build()
        ));
        frameSequenceGroups.add(createPathAnimation(2,
            "anim_people_walking_male_front",
            new PathAnimation.Builder(335, 772)
                .setEnd(508, 1135).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 0).build()
        ));
        // The knight has only a front-style entry with grid (9, 0). It runs from (322, 759) to
        // (499, 1135), with no matching back sprite.
        frameSequenceGroups.add(createPathAnimation(2,
            "anim_knight_patrol",
            new PathAnimation.Builder(322, 759)
                .setEnd(499, 1135).setFrameDuration(100)
                .setDurationSeconds(14).setGrid(9, 0).build()
        ));
        return frameSequenceGroups;
    }

    /**
     * Builds a fresh z-order-1 eagle path from (-51, 588) to (639, 356), with a duration setting
     * of 4 and frame duration 100.
     */
    private FrameSequenceGroup eagleAnimation() {
        return createPathAnimation(1, "anim_eagle",
            new PathAnimation.Builder(-51, 588)
                    .setEnd(639, 356).setFrameDuration(
                        100).setDurationSeconds(4).build());
    }

    /**
     * Permanent fortress animations for the forge, sawmill, spearman, marketplace, university,
     * tavern area, stone pit and mill. Effects that do not depend on level are added as
     * single-frame groups. Level-dependent effects go into named FrameSequences, and each
     * setFrames call spells out the full frame list for that level.
     */
    private List fortressAnimations() {
        List frameSequences = new ArrayList();
        AnimationFrame bellows = buildAnimation("anim_blacksmith_bellows", 100, 116, 819);
        AnimationFrame smithRoof = buildAnimation("anim_blacksmith_whetstone", 100, 117, 799);
        AnimationFrame bellowsSpark = buildAnimation("anim_blacksmith_bellows_roof", 100, 116, 819);
        AnimationFrame sword = buildAnimation("anim_blacksmith_sword", 100, 107, 775);
        AnimationFrame smoke = buildAnimation("anim_blacksmith_smoke", 100, 173, 685);
        // smoke2 is the same sprite as smoke, placed 1 to the left and 15 lower in y (685 to 670).
        // Levels 3 to 5 of the Forge use it instead of smoke.
        AnimationFrame smoke2 = buildAnimation("anim_blacksmith_smoke", 100, 172, 670);
        frameSequences.add(
                singleAnimation("anim_blacksmith_melt_smoke", 100, 14, 740));
        frameSequences
                .add(singleAnimation("anim_blacksmith_melt", 100, 49, 836));
        frameSequences.add(
                singleAnimation("anim_blacksmith_hammer", 100, 80, 828));
        // Levels 1 and 2 show bellows and smoke. Level 3 shows bellows, smithRoof and smoke2.
        // Level 4 replaces bellows with bellowsSpark, and level 5 replaces smithRoof with sword.
        frameSequences.add(new FrameSequence("Forge")
                .setFramesRange(1, 2, bellows, smoke)
                .setFrames(3, bellows, smithRoof, smoke2)
                .setFrames(4, smithRoof, bellowsSpark, smoke2)
                .setFrames(5, bellowsSpark, sword, smoke2));

        // The waterwheel and axe1 loop at every level, outside the Sawmill sequence.
        frameSequences.add(singleAnimation("anim_sawmill_waterwheel", 100,
                433, 767));
        frameSequences.add(singleAnimation("anim_sawmill_axe1", 100,
                457, 838));

        AnimationFrame sawmillFrame2 = buildAnimation("anim_sawmill_axe2", 100, 508, 828);
        AnimationFrame sawmillFrame3 = buildAnimation("anim_sawmill_crosscutsaw", 100, 472, 839);
        AnimationFrame sawmillFrame4 = buildAnimation("anim_sawmill_crane", 100, 390, 776);
        AnimationFrame sawmillFrame5 = buildAnimation("anim_sawmill_planks", 100, 486, 810);
        AnimationFrame sawmillFrame6 = buildAnimation("anim_sawmill_whitesmoke", 100, 528, 668);
        // The Sawmill grows with level. Level 1 shows only sawmillFrame4, level 2 adds
        // sawmillFrame5, and levels 3 to 5 all show the same five frames, 2 through 6.
        FrameSequence sawmillFrameSequence = new FrameSequence("Sawmill");
        sawmillFrameSequence.setFrames(1, sawmillFrame4);
        sawmillFrameSequence.setFrames(2, sawmillFrame5, sawmillFrame4);
        sawmillFrameSequence.setFramesRange(3, 4, sawmillFrame2, sawmillFrame3, sawmillFrame4, sawmillFrame5, sawmillFrame6);
        sawmillFrameSequence.setFrames(5, sawmillFrame2, sawmillFrame3, sawmillFrame4, sawmillFrame5, sawmillFrame6);
        frameSequences.add(sawmillFrameSequence);

        frameSequences.add(singleAnimation("anim_spearman_poking", 100,
                524, 598));

        // Marketplace
        frameSequences.add(singleAnimation("anim_market_talking_people",
                100, 288, 505));
        // A second talking-people loop at (334, 478), next to the first at (288, 505). Both run at
        // every level.
        frameSequences.add(singleAnimation("anim_market_talking_people",
                100, 334, 478));
        AnimationFrame marketFrame1 = buildAnimation("anim_market_horse1", 100, 356, 487);
        AnimationFrame marketFrame2 = buildAnimation("anim_market_horse2", 100, 298, 451);
        AnimationFrame marketFrame3 = buildAnimation("anim_market_horse3", 100, 408, 470);
        AnimationFrame marketFrame4 = buildAnimation("anim_couple", 100, 410, 481);
        AnimationFrame marketFrame5 = buildAnimation("anim_couple", 100, 261, 486);
        AnimationFrame marketFrame6 = buildAnimation("anim_couple", 100, 297, 495);
        AnimationFrame marketFrame7 = buildAnimation("anim_market_cheer1", 100, 348, 476);
        AnimationFrame marketFrame8 = buildAnimation("anim_market_cheer2", 100, 257, 495);
        AnimationFrame marketFrame9 = buildAnimation("anim_market_cheer2", 100, 340, 508);
        AnimationFrame marketFrame10 = buildAnimation("anim_market_cheer2", 100, 259, 496);
        AnimationFrame marketFrame11 = buildAnimation("anim_market_clap1", 100, 266, 483);
        // Shared frame variables are mixed with one-off frames built inline for a single level.
        // The five levels end up with 8, 10, 11, 8 and 8 frames.
        FrameSequence marketFrames = new FrameSequence("Marketplace");
        marketFrames.setFrames(1, marketFrame1, marketFrame4,
                marketFrame5,
                buildAnimation("anim_market_cheer1", 100, 305, 505),
                buildAnimation("anim_market_cheer1", 100, 379, 468),
                marketFrame8, buildAnimation(
                        "anim_market_clap1", 100, 314, 495),
                marketFrame11);
        marketFrames.setFrames(2, marketFrame1, marketFrame2,
                marketFrame3, marketFrame4, marketFrame5, marketFrame6,
                marketFrame7, marketFrame8, marketFrame9, marketFrame11);
        marketFrames.setFrames(3, marketFrame2, marketFrame3,
                marketFrame4, marketFrame5, marketFrame6, marketFrame7,
                buildAnimation("anim_market_cheer1", 100, 317, 513),
                marketFrame9,
                buildAnimation("anim_market_cheer2", 100, 257, 492),
                marketFrame10,
                marketFrame11);
        marketFrames.setFrames(4, marketFrame2, marketFrame3,
                marketFrame4, marketFrame6, marketFrame7, marketFrame9,
                marketFrame10, buildAnimation("anim_market_clap1", 100, 273, 479));
        marketFrames.setFrames(5, marketFrame3, marketFrame4,
                marketFrame6, marketFrame7,
                buildAnimation("anim_market_cheer1", 100, 314, 518),
                marketFrame10, buildAnimation("anim_market_clap1", 100, 313, 480),
                buildAnimation("anim_market_clap1", 100, 383, 482));
        frameSequences.add(marketFrames);

        // University
        FrameSequence universityFrames = new FrameSequence("University");
        // The University sequence sets only level 5, with the bell and the gardener, so lower
        // levels get nothing from it.
        universityFrames.setFrames(5, buildAnimation("anim_university_bell", 100, 510, 354), buildAnimation("anim_university_gardener", 100, 520, 478));
        frameSequences.add(universityFrames);

        // Tavern Area
        frameSequences.add(singleAnimation("anim_market_talking_people",
                100, 479, 447));

        // Two frame sets for the tavern area. Frames 1, 3 and 5 form the early set, and frames 2,
        // 4 and 6 the later set at nearby positions.
        AnimationFrame tavernFrame1 = buildAnimation("anim_couple", 100, 189, 477);
        AnimationFrame tavernFrame2 = buildAnimation("anim_couple", 100, 170, 469);
        AnimationFrame tavernFrame3 = buildAnimation("anim_talking_people", 100, 160, 480);
        AnimationFrame tavernFrame4 = buildAnimation("anim_talking_people", 100, 178, 477);
        AnimationFrame tavernFrame5 = buildAnimation("anim_tavern_fire_group1", 100, 163, 467);
        AnimationFrame tavernFrame6 = buildAnimation("anim_tavern_fire_group2", 100, 144, 505);
        // The sequence switches sets at level 3. Levels 1 and 2 get the first couple, talkers and
        // fire group, and levels 3 to 5 get the second trio.
        FrameSequence tavernAreaFrames = new FrameSequence("TavernArea");
        tavernAreaFrames.setFramesRange(1, 2, tavernFrame1, tavernFrame3, tavernFrame5);
        tavernAreaFrames.setFramesRange(3, 5, tavernFrame2, tavernFrame4, tavernFrame6);
        frameSequences.add(tavernAreaFrames);

        // Stone Pit
        AnimationFrame stoneFrame1 = buildAnimation("anim_quarry_pick2", 100, 488, 245);
        AnimationFrame stoneFrame2 = buildAnimation("anim_quarry_pick3", 100, 450, 206);
        AnimationFrame stoneFrame3 = buildAnimation("anim_quarry_hammer2", 100, 572, 314);
        AnimationFrame stoneFrame4 = buildAnimation("anim_quarry_crane", 100, 424, 292);
        // Built with smokeAnimation, so the sprite name is anim_white_smoke, one of the names
        // getSkippedNames returns.
        AnimationFrame stoneFrame5 = smokeAnimation(539, 210, SCALE_NORMAL);
        frameSequences.add(singleAnimation("anim_quarry_pick1", 100, 565,
                272));
        frameSequences.add(singleAnimation("anim_quarry_hammer1", 100, 538,
                325));
        // Stone pit frames by level. Level 2 has only smoke, level 3 adds pick2 and hammer2, level
        // 4 adds the crane, and level 5 adds pick3. Level 1 is not set.
        FrameSequence stonePitFrames = new FrameSequence("StonePit");
        stonePitFrames.setFrames(2, stoneFrame5);
        stonePitFrames.setFrames(3, stoneFrame1, stoneFrame3, stoneFrame5);
        stonePitFrames.setFrames(4, stoneFrame1, stoneFrame3, stoneFrame5,
                stoneFrame4);
        stonePitFrames.setFrames(5, stoneFrame1, stoneFrame2, stoneFrame3,
                stoneFrame5, stoneFrame4);
        frameSequences.add(stonePitFrames);

        // Mill
        AnimationFrame millFrame1 = buildAnimation("anim_farm_windmill", 100,
                132, 206);
        AnimationFrame millFrame2 = buildAnimation("anim_farm_scythe2", 100,
                57, 271);
        AnimationFrame millFrame3 = buildAnimation("anim_farm_horse", 100,
                164, 340);
        frameSequences.add(singleAnimation("anim_farm_field", 100, 12, 309));
        frameSequences
                .add(singleAnimation("anim_farm_scythe1", 100, 84, 356));
        // Also uses the anim_white_smoke sprite, but through singleAnimation with no scale
        // setting, so it runs at every level.
        frameSequences
                .add(singleAnimation("anim_white_smoke", 100, 163, 210));
        // Level 3 gets scythe2 and the horse, and levels 4 and 5 add the windmill. Levels 1 and 2
        // are not set.
        FrameSequence millFrames = new FrameSequence("Mill");
        millFrames.setFrames(3, millFrame2, millFrame3);
        millFrames.setFramesRange(4, 5, millFrame1, millFrame2, millFrame3);
        frameSequences.add(millFrames);
        return frameSequences;
    }

    /**
     * Two boat loops at fixed points. getTemporaryAnimations registers them under the FORTRESS id.
     */
    private List fortressSecondaryAnimations() {
        List frameSequenceGroups = new ArrayList();
        frameSequenceGroups.add(singleAnimation("anim_boat_wiggle1",
                100, 219, 611));
        frameSequenceGroups.add(singleAnimation("anim_boat_wiggle2",
                100, 175, 581));
        return frameSequenceGroups;
    }

    /**
     * Permanent metropolis animations: level sequences for the academy, embassy, military academy,
     * residential quarter and port quarter, followed by two fixed ships.
     */
    private List metropolisAnimations() {
        List frameSequenceGroups = new ArrayList();

        // The academy birds move with level: (520, 467) at level 1, (520, 457) at level 2 and
        // (512, 432) at level 3.
        FrameSequence academyFrames = new FrameSequence("Academy");
        AnimationFrame academyFrame1 = buildAnimation("anim_university_birds", 100, 520, 467);
        AnimationFrame academyFrame2 = buildAnimation("anim_university_birds", 100, 520, 457);
        AnimationFrame academyFrame3 = buildAnimation("anim_university_birds", 100, 512, 432);
        academyFrames.setFrames(1, academyFrame1);
        academyFrames.setFrames(2, academyFrame2);
        academyFrames.setFrames(3, academyFrame3);
        frameSequenceGroups.add(academyFrames);

        // Each embassy level gets one flag at 0.4 scale, stepping from (326, 190) to (327, 182) to
        // (327, 179).
        FrameSequence embassyFrames = new FrameSequence(
            "MetropolisEmbassy"
        );
        embassyFrames
            .setFrames(
                1,
                scaledFlagAnimation(326, 190, 0.4f)
            );
        embassyFrames
            .setFrames(
                2,
                scaledFlagAnimation(327, 182, 0.4f)
            );
        embassyFrames
            .setFrames(
                3,
                scaledFlagAnimation(327, 179, 0.4f)
            );
        frameSequenceGroups.add(embassyFrames);

        // Level 1 shows frames 1 to 3, level 2 shows frames 2, 4 and 5, and level 3 shows frames 5
        // to 10. frame2 and frame5 each appear in two levels.
        FrameSequence militaryAcademyFrames = new FrameSequence(
            "MetropolisMilitaryAcademy"
        );
        AnimationFrame frame1 = scaledFlagAnimation(247, 492, 0.4f);
        AnimationFrame frame2 = scaledFlagAnimation(225, 619, 0.4f);
        AnimationFrame frame3 = scaledFlagAnimation(184, 604, 0.4f);
        AnimationFrame frame4 = scaledFlagAnimation(247, 478, 0.4f);
        AnimationFrame frame5 = scaledFlagAnimation(149, 587, 0.4f);
        AnimationFrame frame6 = scaledFlagAnimation(248, 442, 0.4f);
        AnimationFrame frame7 = scaledFlagAnimation(243, 621, 0.4f);
        AnimationFrame frame8 = scaledFlagAnimation(267, 631, 0.4f);
        AnimationFrame frame9 = scaledFlagAnimation(286, 639, 0.4f);
        AnimationFrame frame10 = scaledFlagAnimation(310, 647, 0.4f);
        militaryAcademyFrames.setFrames(
            1,
            frame1, frame2, frame3
            );
        militaryAcademyFrames.setFrames(
            2,
            frame2, frame4, frame5
            );
        militaryAcademyFrames.setFrames(
            3,
            frame5, frame6, frame7, frame8, frame9, frame10
            );
        frameSequenceGroups.add(militaryAcademyFrames);

        // Residential smoke is drawn at 0.6 scale. Level 1 has six plumes, and levels 2 and 3 add
        // rFrame7 at (73, 174).
        FrameSequence residentialQuarterFrames = new FrameSequence(
            "MetropolisResidentialQuarter"
        );
        AnimationFrame rFrame1 = smokeAnimation(133, 228, 0.6f);
        AnimationFrame rFrame2 = smokeAnimation(181, 239, 0.6f);
        AnimationFrame rFrame3 = smokeAnimation(282, 177, 0.6f);
        AnimationFrame rFrame4 = smokeAnimation(371, 190, 0.6f);
        AnimationFrame rFrame5 = smokeAnimation(435, 220, 0.6f);
        AnimationFrame rFrame6 = smokeAnimation(582, 237, 0.6f);
        AnimationFrame rFrame7 = smokeAnimation(73, 174, 0.6f);
        residentialQuarterFrames.setFrames(
            1,
            rFrame1, rFrame2, rFrame3, rFrame4, rFrame5, rFrame6
            );
        residentialQuarterFrames.setFramesRange(
                2, 3,
                rFrame1, rFrame2, rFrame3, rFrame4, rFrame5, rFrame6, rFrame7
        );
        frameSequenceGroups.add(
            residentialQuarterFrames
            );

        // The port flags sit at y 870 for levels 1 and 2 and move up to y 859 at level 3, keeping
        // the same two x positions.
        FrameSequence portQuarterFrames = new FrameSequence("PortQuarter");
        AnimationFrame portFrame1 = scaledFlagAnimation(326, 870, 0.4f);
        AnimationFrame portFrame2 = scaledFlagAnimation(270, 870, 0.4f);
        AnimationFrame portFrame3 = scaledFlagAnimation(326, 859, 0.4f);
        AnimationFrame portFrame4 = scaledFlagAnimation(270, 859, 0.4f);
        portQuarterFrames.setFramesRange(
                1, 2,
                portFrame1, portFrame2
        );
        portQuarterFrames.setFrames(
            3,
                portFrame3, portFrame4
        );
        frameSequenceGroups.add(
            portQuarterFrames
            );

        // Unlike the city, both ships are always added, the left one at 0.75 scale and the right
        // one at 0.7.
        frameSequenceGroups.add(new FrameSequenceGroup(new AnimationFrame[]{
                buildScaledAnimation("anim_ship_left", 100, 436, 942, 0.75f, 0.75f, false)})
        );
        frameSequenceGroups
            .add(
                new FrameSequenceGroup(new AnimationFrame[]{
                    buildScaledAnimation(
                        "anim_ship_right", 100, 312, 1045, 0.7f, 0.7f, false
                        )}));

        return frameSequenceGroups;
    }

    /**
     * Temporary metropolis list: a fresh eagle path followed by three FrameSequences created with
     * an empty name and given no frames here.
     */
    private List metropolisSecondaryAnimations() {
        List frameSequenceGroups = new ArrayList();
        frameSequenceGroups.add(eagleAnimation());
        frameSequenceGroups.add(new FrameSequence(""));
        frameSequenceGroups.add(new FrameSequence(""));
        frameSequenceGroups.add(new FrameSequence(""));
        return frameSequenceGroups;
    }

    /**
     * Wraps one path-driven frame in a group that carries an explicit z order. The other group
     * factories here use the constructor without one.
     */
    private static FrameSequenceGroup createPathAnimation(int zOrder, String spriteName, PathAnimation path) {
        return new FrameSequenceGroup(zOrder, new AnimationFrame[]{newAnimationObject(spriteName, path)});
    }

    /**
     * Full-size anim_flag frame with frame duration 100, used for the castle wall and keep.
     */
    private static AnimationFrame flagAnimation(int posX, int posY) {
        return buildAnimation("anim_flag", 100, posX, posY);
    }

    /**
     * Same anim_flag sprite, with one scale passed as both start and end scale. For example, 0.4f
     * shrinks the metropolis flags to a constant 0.4.
     */
    private static AnimationFrame scaledFlagAnimation(int posX, int posY, float scale) {
        return buildScaledAnimation("anim_flag", 100, posX, posY, scale, scale, false);
    }


    /**
     * Smallest group: one static frame at a fixed point, with no z order and no children.
     */
    private static FrameSequenceGroup singleAnimation(String spriteName, int frameDuration, int posX, int posY) {
        return new FrameSequenceGroup(new AnimationFrame[]{
            buildAnimation(spriteName, frameDuration, posX, posY)
            });
    }

    /**
     * Builds the AnimationFrame directly, with 0 as the third argument and the given children,
     * then wraps it in a group. newAnimationObject produces frames of the same shape.
     */
    private static FrameSequenceGroup animationWithChildren(String spriteName, int frameDuration, int posX, int posY,
        AnimationFrame... childParts) {
        return new FrameSequenceGroup(new AnimationFrame[]{
            new AnimationFrame(
                spriteName,
                new PathAnimation.Builder(posX, posY).setFrameDuration(frameDuration)
                    .build(),
                0,
                childParts
            )
        });
    }

    /**
     * A static frame needs only a start point and a frame duration. No end point, scale or grid is
     * set on its path.
     */
    private static AnimationFrame buildAnimation(String spriteName, int frameDuration, int posX, int posY) {
        return newAnimationObject(spriteName,
            new PathAnimation.Builder(posX, posY).setFrameDuration(frameDuration).build());
    }

    /**
     * scaleX becomes the path's start scale, scaleY its end scale, and isMirrored is passed to
     * setRepeat. Construction parts always pass equal scales, because ConstructionPart fills both
     * from one value.
     */
    private static AnimationFrame buildScaledAnimation(String spriteName, int frameDuration, int posX, int posY,
        float scaleX, float scaleY, boolean isMirrored) {
        return newAnimationObject(spriteName,
            new PathAnimation.Builder(posX, posY).setStartScale(scaleX)
                .setEndScale(scaleY)
                .setFrameDuration(frameDuration)
                .setRepeat(isMirrored)
                .build());
    }

    /**
     * Same as buildAnimation, except the given frames are attached as children of the new frame.
     */
    private static AnimationFrame buildAnimationWithChildren(String spriteName, int frameDuration, int posX, int posY,
        AnimationFrame... childParts) {
        return newAnimationObject(spriteName,
            new PathAnimation.Builder(posX, posY).setFrameDuration(frameDuration)
                .build(), childParts);
    }

    /**
     * Common constructor call for most factories. The third argument is always 0 here, and the
     * children may be empty.
     */
    private static AnimationFrame newAnimationObject(String spriteName, PathAnimation path, AnimationFrame... children) {
        return new AnimationFrame(spriteName, path, 0, children);
    }

    /**
     * Sets start and end scale to the same value, so the smoke keeps one size. For example, 0.6f
     * is used in the metropolis residential quarter and 2.0F at the castle farm.
     */
    private AnimationFrame smokeAnimation(int posX, int posY, float scale) {
        return new AnimationFrame("anim_white_smoke", new PathAnimation.Builder(
                posX, posY)
                .setStartScale(scale)
                .setEndScale(scale).setFrameDuration(100).build(), 0);
    }

    /**
     * Permanent castle animations: three loops, flag sequences for the wall and keep, and smoke
     * sequences for the quarry, tavern, arsenal and farm.
     */
    private List castleAnimations() {
        List frameSequences = new ArrayList();

        // setTags is called on the crane wheel frame, and its result goes into an AnimationFrame
        // array, so setTags returns an AnimationFrame.
        frameSequences.add(new FrameSequenceGroup(new AnimationFrame[]{
            buildAnimation("anim_cranewheel", 100, 18, 212).setTags(ORE_MINE)}));

        frameSequences.add(singleAnimation("anim_ox_farm", 100, 214, 842));
        frameSequences.add(singleAnimation("anim_swordsmen_fighting", 100, 100, 550));

        // Levels 1 to 4 each place five wall flags at shifting points. Level 5 places four.
        FrameSequence wallFrames = new FrameSequence(WALL_FORMAT);
        wallFrames.setFrames(1, flagAnimation(585, 431), flagAnimation(598, 547),
                flagAnimation(398, 654),
                flagAnimation(306, 670), flagAnimation(167, 620));
        wallFrames.setFrames(2, flagAnimation(612, 402),
                flagAnimation(554, 495),
                flagAnimation(397, 657),
                flagAnimation(306, 670), flagAnimation(143, 558));
        wallFrames.setFrames(3, flagAnimation(590, 407),
                flagAnimation(566, 553),
                flagAnimation(397, 638),
                flagAnimation(291, 655), flagAnimation(170, 588));
        wallFrames.setFrames(4, flagAnimation(589, 414),
                flagAnimation(582, 551),
                flagAnimation(373, 622),
                flagAnimation(313, 632), flagAnimation(162, 566));
        wallFrames.setFrames(5, flagAnimation(596, 414),
                flagAnimation(553, 501),
                flagAnimation(336, 564),
                flagAnimation(202, 540));
        frameSequences.add(wallFrames);

        // The keep flag is set only for levels 1 and 2, and rises from y 295 to y 258.
        FrameSequence keepMapFrames = new FrameSequence(KEEP_FORMAT);
        keepMapFrames.setFrames(
            1,
            flagAnimation(290, 295)
            );
        keepMapFrames.setFrames(
            2,
            flagAnimation(292, 258)
            );
        frameSequences.add(keepMapFrames);

        // Quarry smoke appears only at level 5, at scale 1.0.
        FrameSequence quarryMapFrames = new FrameSequence("Quarry");
        quarryMapFrames.setFrames(
            5,
                smokeAnimation(445, 186, 1.0f)
            );
        frameSequences.add(quarryMapFrames);

        // Tavern smoke appears at levels 4 and 5, and its y changes from 469 to 458.
        FrameSequence tavernMapFrames = new FrameSequence("Tavern");
        tavernMapFrames.setFrames(
            4,
            smokeAnimation(412, 469, 1.0f)
            );
        tavernMapFrames.setFrames(
            5,
            smokeAnimation(412, 458, 1.0f)
            );
        frameSequences.add(tavernMapFrames);

        // One arsenal smoke instance is shared by levels 4 and 5.
        AnimationFrame arsenalFrame = smokeAnimation(80, 415, 1.0f);
        frameSequences
            .add(new FrameSequence("Arsenal")
                .setFrames(4, arsenalFrame)
                .setFrames(5, arsenalFrame));
        // Farm smoke at double scale. Levels 1 to 4 share one instance at (56, 635), and level 5
        // gets its own frame at (56, 622).
        AnimationFrame farmFrames = smokeAnimation(56, 635, 2.0F);
        frameSequences
                .add(new FrameSequence("Farm")
                        .setFrames(1, farmFrames)
                        .setFrames(2, farmFrames)
                        .setFrames(3, farmFrames)
                        .setFrames(4, farmFrames)
                        .setFrames(5, smokeAnimation(56, 622, 2.0F)));

        return frameSequences;
    }

    /**
     * One construction site: a type word, a base position, worker parts placed relative to that
     * position, and the levels the site covers. levels stays null until withLevels runs, and
     * applyTo and buildAnimationName both read it, so every map below builds its specs through
     * withLevels.
     */
    abstract static class ConstructionSpec {
        final String type;
        final int posX;
        final int posY;
        /**
         * Varargs parts array, zero-length when a constructor gets no parts. createParts also
         * copes with a null array or null entries.
         */
        final ConstructionPart[] parts;
        /**
         * Not final, because withLevels assigns it after construction and returns the same spec.
         */
        int[] levels;

        ConstructionSpec(String type, int posX, int posY, ConstructionPart... parts) {
            this.type = type;
            this.posX = posX;
            this.posY = posY;
            this.parts = parts;
        }

        /**
         * Offset, scale, sprite name and mirror flag of one worker. The offset is added to the
         * owning spec's position. A single scale argument fills both scaleX and scaleY.
         */
        static class ConstructionPart {
            final int posX;
            final int posY;
            final float scaleX;
            final float scaleY;
            final String spriteName;
            final boolean mirrored;

            private ConstructionPart(int posX, int posY,
                                     float scale, String spriteName, boolean mirrored) {
                this.posX = posX;
                this.posY = posY;
                this.scaleX = scale;
                this.scaleY = scale;
                this.spriteName = spriteName;
                this.mirrored = mirrored;
            }

            /**
             * Convenience constructors that default the scale to 1.0, and then mirrored to false.
             */
            private ConstructionPart(int posX, int posY, String spriteName, boolean mirrored) {
                this(posX, posY, SCALE_NORMAL, spriteName, mirrored);
            }

            private ConstructionPart(int posX, int posY, String spriteName) {
                this(posX, posY, spriteName, false);
            }

            /**
             * Front-facing worker, always the anim_worker_front sprite. The shorter constructors
             * default the scale to 1.0 and mirrored to false.
             */
            private static final class FrontPart extends ConstructionPart {
                private FrontPart(int posX, int posY) {
                    this(posX, posY, SCALE_NORMAL, false);
                }

                private FrontPart(int posX, int posY, float scale) {
                    this(posX, posY, scale, false);
                }

                private FrontPart(int posX, int posY, float scale, boolean mirrored) {
                    super(posX, posY, scale, "anim_worker_front", mirrored);
                }
            }

            /**
             * Side-facing worker, always the anim_worker_side sprite, with the same defaults as
             * FrontPart.
             */
            private static final class SidePart extends ConstructionPart {
                private SidePart(int posX, int posY) {
                    this(posX, posY, SCALE_NORMAL, false);
                }

                private SidePart(int posX, int posY,
                                 float scale) {
                    this(posX, posY, scale, false);
                }

                private SidePart(int posX, int posY,
                                 float scale, boolean mirrored) {
                    super(posX, posY, scale, "anim_worker_side", mirrored);
                }
            }
        }

        /**
         * For each level in levels, sets that level of the sequence to one composite frame: the
         * construction sprite at the spec position, with frame duration 100 and the workers as
         * children. createParts runs again for every level, so levels never share child frames,
         * and each level draws fresh random durations. If levels is null, this throws
         * NullPointerException at levelValues.length.
         */
        private void applyTo(FrameSequence frameSequence) {
            int[] levelValues = levels;
            int levelCount = levelValues.length;
            int levelIndex = 0;

            while (levelIndex < levelCount) {
                int level = levelValues[levelIndex];
                // Specs that share a key each pass only their own levels. For example, the two
                // ACADEMY specs write the levels from withLevels(1, 1) and withLevels(2, 2) into
                // the same sequence.
                frameSequence.setFrames(level,
                        buildAnimationWithParts(buildAnimationName(
                                frameSequence.getName()), 100,
                                this.posX, this.posY, createParts()));
                ++levelIndex;
            }
        }

        /**
         * Returns one scaled child per non-null part, placed at the spec position plus the part
         * offset. For example, the castle arsenal at (0, 532) with FrontPart(56, 62, 0.8F) gives a
         * child at (56, 594) with scale 0.8. A null or empty parts array gives a zero-length
         * array.
         */
        private AnimationFrame[] createParts() {
            List parts = new ArrayList();
            if (this.parts != null) {
                for (ConstructionPart part : this.parts) {
                    if (part != null) {
                        // Math.random() lies in [0, 1), so the duration is an int from 50 to 149.
                        // For example, 0.37 gives 37 + 50 = 87, and each part gets its own value.
                        parts.add(
                                newScaledAnimation(part.spriteName,
                                        (int) (Math.random() * 100.0D + 50.0D),
                                        this.posX + part.posX, this.posY + part.posY,
                                        part.scaleX, part.scaleY, part.mirrored));
                    }

                }

            }

            // The typed zero-length array lets toArray allocate a correctly sized
            // AnimationFrame[], so the cast cannot fail.
            return (AnimationFrame[]) parts
                    .toArray(new AnimationFrame[0]);
        }

        /**
         * Static entry that getAnimationCache calls for each spec in a key's list.
         */
        static void apply(ConstructionSpec spec,
            FrameSequence frameSequence) {
            spec.applyTo(frameSequence);
        }

        /**
         * The format is anim_construction_, then the type, the sequence name and the first level.
         * Only levels[0] is read, so every level of one spec shares a sprite name. For example,
         * type castle, sequence arsenal and a first level of 1 give
         * anim_construction_castle_arsenal_1.
         */
        private String buildAnimationName(String name) {
            return "anim_construction_" + this.type + "_" + name + "_"
                + this.levels[0];
        }

        /**
         * Stores AnimationFlags.range(start, finish) and returns this, so the call chains onto the
         * constructor inside the map literals. Calling it twice on one spec overwrites the earlier
         * levels.
         */
        ConstructionSpec withLevels(int start, int finish) {
            this.levels = AnimationFlags.range(start, finish);
            return this;
        }
    }

    /**
     * Ten castle keys, each mapped to a one-element list holding a spec with withLevels(1, 5).
     */
    private Map castleConstructions() {
        Map constructions = new HashMap();
        constructions.put(ARSENAL, Collections.singletonList((new CastleConstruction(0, 532,
            new ConstructionSpec.ConstructionPart.FrontPart(56, 62, 0.8F),
            new ConstructionSpec.ConstructionPart.SidePart(43, 7, 0.8F, true))
        ).withLevels(1, 5)));
        constructions.put(FARM, Collections.singletonList((new CastleConstruction(30, 802,
            new ConstructionSpec.ConstructionPart.FrontPart(-1, 25),
            new ConstructionSpec.ConstructionPart.SidePart(90, 5))
        ).withLevels(1, 5)));
        constructions.put(KEEP, Collections.singletonList((new CastleConstruction(236, 391,
            new ConstructionSpec.ConstructionPart.FrontPart(105, 0, 0.8F, true))
        ).withLevels(1, 5)));
        constructions.put(LIBRARY, Collections.singletonList((new CastleConstruction(356, 428,
            new ConstructionSpec.ConstructionPart.FrontPart(57, 1, 0.8F, true),
            new ConstructionSpec.ConstructionPart.SidePart(111, 50, 0.8F))
        ).withLevels(1, 5)));
        constructions.put(LUMBERJACK, Collections.singletonList((new CastleConstruction(460, 775,
            new ConstructionSpec.ConstructionPart.FrontPart(15, 45),
            new ConstructionSpec.ConstructionPart.SidePart(79, 52))
        ).withLevels(1, 5)));
        constructions.put(MARKET, Collections.singletonList((new CastleConstruction(233, 551,
            new ConstructionSpec.ConstructionPart.FrontPart(62, 7, 0.8F),
            new ConstructionSpec.ConstructionPart.SidePart(56, 39, 0.8F))
        ).withLevels(1, 5)));
        // The ore mine and quarry specs have no parts, so their construction frames get no worker
        // children.
        constructions.put(ORE_MINE, Collections.singletonList((new CastleConstruction(10, 232)
        ).withLevels(1, 5)));
        constructions.put(QUARRY, Collections.singletonList((new CastleConstruction(404, 256)
        ).withLevels(1, 5)));
        constructions.put(TAVERN, Collections.singletonList((new CastleConstruction(412, 562,
            new ConstructionSpec.ConstructionPart.FrontPart(24, 13, 0.8F),
            new ConstructionSpec.ConstructionPart.SidePart(58, 17, 0.8F, true))
        ).withLevels(1, 5)));
        // The wall has four workers at 0.9 scale, two front-facing and two side-facing, with one
        // of each mirrored.
        constructions.put(WALL, Collections.singletonList((new CastleConstruction(187, 610,
            new ConstructionSpec.ConstructionPart.FrontPart(400, 32, 0.9F, true),
            new ConstructionSpec.ConstructionPart.FrontPart(174, 89, 0.9F),
            new ConstructionSpec.ConstructionPart.SidePart(285, 42, 0.9F, true),
            new ConstructionSpec.ConstructionPart.SidePart(26, 27, 0.9F))
        ).withLevels(1, 5)));
        return constructions;
    }

    /**
     * Six of the seven metropolis keys use two specs at the same position, one per level value, so
     * buildAnimationName gives each level its own sprite name through levels[0].
     */
    private Map metropolisConstructions() {
        Map constructions = new HashMap();
        constructions.put(
            ACADEMY,
                Arrays.asList(
                    new MetropolisConstruction(458, 313).withLevels(
                        1, 1
                    ),
                    new MetropolisConstruction(458, 313).withLevels(
                        2, 2
                    )));
        constructions.put(
            ENTERTAINMENT_QUARTER,
                Arrays.asList(
                    new MetropolisConstruction(0, 287).withLevels(
                        1, 1
                    ),
                    new MetropolisConstruction(0, 287).withLevels(
                        2, 2
                    )
                )
            );
        // The embassy is the exception: one spec covers withLevels(1, 2), so all its levels share
        // the name built from the first level.
        constructions.put(
            METROPOLIS_EMBASSY,
                Collections.singletonList(
                    new MetropolisConstruction(191, 180).withLevels(
                        1, 2
                    )
                )
            );
        constructions.put(
            METROPOLIS_MILITARY_ACADEMY,
                Arrays.asList(
                    new MetropolisConstruction(45, 453).withLevels(
                        1, 1
                    ),
                    new MetropolisConstruction(45, 453).withLevels(
                        2, 2
                    )
                )
            );
        constructions.put(
            METROPOLIS_RESIDENTIAL_QUARTER,
                Arrays.asList(
                    new MetropolisConstruction(0, 165).withLevels(
                        1, 1
                    ),
                    new MetropolisConstruction(0, 165).withLevels(
                        2, 2
                    )));
        constructions.put(
            METROPOLIS_WALL,
                Arrays.asList(
                    new MetropolisConstruction(0, 0).withLevels(
                        1, 1
                    ),
                    new MetropolisConstruction(0, 0).withLevels(
                        2, 2
                    )));
        constructions.put(
            PORT_QUARTER,
                Arrays.asList(
                    new MetropolisConstruction(0, 696).withLevels(
                        1, 1
                    ),
                    new MetropolisConstruction(0, 696).withLevels(
                        2, 2
                    )
                )
            );
        return constructions;
    }

    /**
     * Ten fortress keys, each mapped to one spec with a single plain ConstructionPart whose sprite
     * name comes from workerAnimationName.
     */
    private Map fortressConstructions() {
        Map constructions = new HashMap();
        constructions.put(FORGE, Collections.singletonList((new FortressConstruction(0,
            745, new ConstructionSpec.ConstructionPart(26, 11, workerAnimationName(FORGE)))
        ).withLevels(1, 5)));
        constructions.put(SAWMILL, Collections.singletonList((new FortressConstruction(403,
            737, new ConstructionSpec.ConstructionPart(34, 40, workerAnimationName(SAWMILL)))
        ).withLevels(1, 5)));
        // The wall worker sprite is written out literally, matching what
        // workerAnimationName(FORTRESS_WALL) returns.
        constructions.put(FORTRESS_WALL, Collections.singletonList((new FortressConstruction(
                140, 565, new ConstructionSpec.ConstructionPart(49, 25, "anim_construction_workers_fortress_fortress_wall_1"))
        ).withLevels(1, 5)));
        constructions.put(BARRACKS, Collections.singletonList((new FortressConstruction(417,
            523, new ConstructionSpec.ConstructionPart(32, 15, workerAnimationName(BARRACKS)))
        ).withLevels(1, 5)));
        constructions.put(MARKETPLACE, Collections.singletonList((new FortressConstruction(
            184, 424, new ConstructionSpec.ConstructionPart(41, 10, workerAnimationName(MARKETPLACE)))
        ).withLevels(1, 5)));
        constructions.put(UNIVERSITY, Collections.singletonList((new FortressConstruction(
            417, 383, new ConstructionSpec.ConstructionPart(30, 10, workerAnimationName(UNIVERSITY)))
        ).withLevels(1, 5)));
        constructions.put(TOWNHALL, Collections.singletonList((new FortressConstruction(
            275, 242, new ConstructionSpec.ConstructionPart(23, 25, workerAnimationName(TOWNHALL)))
        ).withLevels(1, 5)));
        constructions.put(TAVERN_AREA, Collections.singletonList((new FortressConstruction(
            133, 419, new ConstructionSpec.ConstructionPart(9, 5, workerAnimationName(TAVERN_AREA)))
        ).withLevels(1, 5)));
        constructions.put(STONE_PIT, Collections.singletonList((new FortressConstruction(
            457, 86, new ConstructionSpec.ConstructionPart(39, 34, workerAnimationName(STONE_PIT), false))
        ).withLevels(1, 5)));
        constructions.put(MILL, Collections.singletonList((new FortressConstruction(51,
            269, new ConstructionSpec.ConstructionPart(17, 9, workerAnimationName(MILL), false))
        ).withLevels(1, 5)));
        return constructions;
    }

    /**
     * Fills the key into a fixed pattern. For example, SAWMILL gives
     * anim_construction_workers_fortress_sawmill_1.
     */
    private static String workerAnimationName(String fortress) {
        return String.format("anim_construction_workers_fortress_%s_1", fortress);
    }

    /**
     * Ten city keys, each with one part-less spec using withLevels(1, 3).
     */
    private Map cityConstructions() {
        Map constructions = new HashMap();
        constructions.put(
            MILITARY_ACADEMY,
                Collections.singletonList(
                    new CityConstruction(100, 359).withLevels(
                        1, 3
                    )));
        constructions.put(
            UNIVERSITY_AREA,
                Collections.singletonList(
                    new CityConstruction(387, 279).withLevels(
                        1, 3
                    )));
        constructions
            .put(
                CITY_WALL,
                    Collections.singletonList(
                        new CityConstruction(0, 453).withLevels(1,
                                3))
                );
        constructions
            .put(
                EMBASSY,
                    Collections.singletonList(
                        new CityConstruction(187, 243).withLevels(
                            1, 3
                        ))
                );
        constructions
            .put(
                HARBOUR_AREA,
                    Collections.singletonList(
                        new CityConstruction(351, 574).withLevels(
                            1, 3
                        ))
                );
        constructions
            .put(
                TAVERN_QUARTER,
                    Collections.singletonList(
                        new CityConstruction(125, 622).withLevels(
                            1, 3
                        ))
                );
        constructions
            .put(
                STONE_WORKSHOP,
                    Collections.singletonList(
                        new CityConstruction(435, 136).withLevels(
                            1, 3
                        ))
                );
        constructions
            .put(
                WOOD_WORKSHOP,
                    Collections.singletonList(
                        new CityConstruction(477, 854).withLevels(
                            1, 3
                        ))
                );
        constructions
            .put(
                RESIDENTIAL_QUARTER,
                    Collections.singletonList(
                        new CityConstruction(42, 78).withLevels(1, 3))
                );
        constructions
            .put(
                ORE_WORKSHOP,
                    Collections.singletonList(new CityConstruction(1, 838)
                        .withLevels(1, 3)));
        return constructions;
    }

    /**
     * Returns the two sprite names that flagAnimation, scaledFlagAnimation and smokeAnimation
     * build. A new mutable set is made on each call.
     */
    @Override
    protected Set getSkippedNames() {
        return new HashSet(Arrays.asList("anim_flag", "anim_white_smoke"));
    }

    /**
     * The session is passed to the base provider only, and this class keeps no state of its own.
     */
    public PublicHabitatAnimations(GameSession gameSession) {
        super(gameSession);
    }

    /**
     * Maps each PublicType id to its permanent list, building every list fresh on this call.
     */
    @Override
    protected SparseArray getPermanentAnimations() {
        SparseArray array = new SparseArray();
        array.put(PublicHabitat.Type.PublicType.CASTLE.id, castleAnimations());
        array.put(PublicHabitat.Type.PublicType.FORTRESS.id, fortressAnimations());
        array.put(PublicHabitat.Type.PublicType.CITY.id, cityAnimations());
        array.put(PublicHabitat.Type.PublicType.METROPOLIS.id, metropolisAnimations());
        return array;
    }

    /**
     * CASTLE gets the list from citySecondaryAnimations, and CITY gets the empty list from
     * citySecondaryAnimationsEmpty. FORTRESS and METROPOLIS get their own secondary lists.
     */
    @Override
    protected SparseArray getTemporaryAnimations() {
        SparseArray array = new SparseArray();
        array.put(PublicHabitat.Type.PublicType.CASTLE.id, citySecondaryAnimations());
        array.put(PublicHabitat.Type.PublicType.FORTRESS.id, fortressSecondaryAnimations());
        array.put(PublicHabitat.Type.PublicType.CITY.id, citySecondaryAnimationsEmpty());
        array.put(PublicHabitat.Type.PublicType.METROPOLIS.id, metropolisSecondaryAnimations());
        return array;
    }

    /**
     * Merges the four construction maps, then turns each key into a FrameSequence created with
     * that key and applies the key's specs in list order. putAll replaces existing keys, so the
     * merge relies on the 37 keys being distinct across the maps, and they currently are.
     * buildAnimationName reads the name back through getName, so the forge key yields frames named
     * anim_construction_fortress_forge_ plus the first level.
     */
    @Override
    protected Map getAnimationCache() {
        Map constructions = new HashMap();
        constructions.putAll(castleConstructions());
        constructions.putAll(fortressConstructions());
        constructions.putAll(cityConstructions());
        constructions.putAll(metropolisConstructions());
        // Sized from the merged key count, since each key produces exactly one sequence.
        Map constructionFrames = new HashMap(constructions.size());
        Iterator keyIterator = constructions.keySet().iterator();
        String cons;
        while (keyIterator.hasNext()) {
            cons = (String) keyIterator.next();
            FrameSequence frameSequence = new FrameSequence(cons);
            List specs = (List) constructions.get(cons);
            // A key whose list is null would still get an empty sequence, although none of the
            // maps above store null.
            if (specs != null) {
                Iterator specIterator = specs.iterator();
                while (specIterator.hasNext()) {
                    ConstructionSpec spec = (ConstructionSpec) specIterator.next();
                    // Each spec writes only the levels it carries, so later specs in the list add
                    // levels rather than replacing whole sequences.
                    ConstructionSpec.apply(spec, frameSequence);
                }
            }

            constructionFrames.put(cons, frameSequence);
        }
        return constructionFrames;
    }
}
