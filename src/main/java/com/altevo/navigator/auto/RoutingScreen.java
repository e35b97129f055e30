/*
 * Builds the Android Auto navigation template from guidance state that other code writes into the
 * public fields, and refreshOnMainThread asks for that template to be rebuilt. onCreate decodes
 * two scout bitmaps, which the badge drawing in onGetTemplate later scales and reuses. Each build
 * picks one of four states in a fixed order: arrival message, loading spinner, no-route message,
 * or active routing with the current step, lanes, next step, junction image and destination
 * estimate. Buttons call back through the ScreenExecutable, and the map-side strip and pan
 * listener appear only at car app API level 2 or higher.
 */
package com.altevo.navigator.auto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarIconSpan;
import androidx.car.app.model.Distance;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.Lane;
import androidx.car.app.navigation.model.LaneDirection;
import androidx.car.app.navigation.model.Maneuver;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.navigation.model.TravelEstimate;
import androidx.car.app.navigation.model.Trip;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.auto.support.AutoNavigationValuesHelper;
import com.altevo.navigator.auto.support.ScreenExecutable;
import com.altevo.navigator.map.MapModeButton;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator.map.Scout;
import com.altevo.navigator_pro_truck.R;

import unnamed.InsetsListener;

public class RoutingScreen extends Screen implements DefaultLifecycleObserver {
    public final ScreenExecutable executable;

    /**
     * When true, the loading state is shown even if an instruction is present; only arrived is
     * checked before it.
     */
    public boolean searchPending = false;
    public TravelEstimate destinationEstimate;
    public String roadName = null;
    public String nextRoadName = null;
    public Bitmap lanesImage;
    public Bitmap junctionImage;
    public int modeIconRes;
    public String instruction;
    /**
     * A nextIconRes of -1 means no next step is added to the template.
     */
    public int maneuverIconRes = -1;
    public int nextIconRes = -1;
    /**
     * Roundabout exit numbers; buildManeuver attaches them only when they are above zero.
     */
    public int exitNumber = 0;
    public int nextExitNumber = 0;
    /**
     * Must parse as a double whenever the routing branch runs, because it goes through
     * Double.parseDouble there; the empty default would throw NumberFormatException.
     */
    public String distanceText = "";
    public int maneuverType = -1;
    public int nextManeuverType = -1;
    /**
     * Turned into a car distance unit by AutoNavigationValuesHelper.toDistanceUnit when the
     * current step is built.
     */
    public String distanceUnit = "";
    /**
     * Each entry packs two bit masks: the high 16 bits hold active directions and the low 16 bits
     * hold lane directions. Only bits 0 to 8 of each are read.
     */
    public int lanesData[];

    /**
     * Decoded in onCreate. The badge code makes 22x22 copies once and caches them in the scaled
     * fields.
     */
    public Bitmap scoutEmptyImage;
    public Bitmap scoutBackgroundImage;
    public Bitmap scaledBackgroundImage;
    public Bitmap scaledEmptyImage;
    /**
     * Distance and level that the cached scoutBitmap was drawn for. Scout.distance is never 0 when
     * the badge is built, so the first pass always draws even though these start at 0.
     */
    public int lastScoutNumber;
    public int lastScoutColor;
    public Bitmap scoutBitmap;

    public String pendingNote = null;
    public boolean arrived = false;
    public boolean noRoute = false;

    /**
     * Tints for the scout marker, indexed by Scout.level: 0 red, 1 orange, 2 yellow, 3 gray. Each
     * filter multiplies source colors by its color and adds 1 to each channel. The badge code
     * never uses index 3, because level 3 skips the marker.
     */
    public final ColorFilter[] laneColorFilters = new LightingColorFilter[] {
            new LightingColorFilter(Color.rgb(255, 0, 0), 1),
            new LightingColorFilter(Color.rgb(255, 127, 0), 1),
            new LightingColorFilter(Color.rgb(255, 255, 0), 1),
            new LightingColorFilter(Color.rgb(128, 128, 128), 1)
    };

    /**
     * Posts invalidate to the car context's main looper, so a caller on any thread can trigger a
     * template rebuild that re-reads every field.
     */
    public final void refreshOnMainThread() {
        new Handler(getCarContext().getMainLooper()).post(this::invalidate);
    }

    /**
     * Registers the screen as its own lifecycle observer, so onCreate runs and the scout bitmaps
     * are loaded before any badge needs them.
     */
    public RoutingScreen(CarContext CarContext, ScreenExecutable executable) {
        super(CarContext);
        new Trip.Builder();
        this.executable = executable;
        getLifecycle().addObserver(this);

    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        // Both bitmaps must be loaded before a badge with a level other than 3 is drawn, because
        // they are scaled there with no null check.
        scoutEmptyImage = BitmapFactory.decodeResource(getCarContext().getResources(), com.altevo.navigator_pro_truck.R.drawable.ic_scrn_scoutempty);
        scoutBackgroundImage = BitmapFactory.decodeResource(getCarContext().getResources(), com.altevo.navigator_pro_truck.R.drawable.ic_scrn_scoutbkg);
    }

    @Override
    public final void onStop(LifecycleOwner owner) {

    }

    @Override
    public final Template onGetTemplate() {
        ActionStrip strip;

        NavigationTemplate.Builder builder = new NavigationTemplate.Builder();

        modeIconRes = MapModeButton.getModeIcon(MapModeManager.getInstance().mode);

        // Arrival takes precedence over every other flag, and its only button ends navigation.
        if (arrived) {
            String title = getCarContext().getString(R.string.destination_reached);

            MessageInfo.Builder messageBuilder = new MessageInfo.Builder(title);
            messageBuilder.setText(RtgNav.getInstance().getStatusText());
            builder.setNavigationInfo(messageBuilder.build());

            builder.setBackgroundColor(CarColor.SECONDARY);

            strip = new ActionStrip.Builder()
                    .addAction(new Action.Builder()
                            .setOnClickListener(() -> {
                                executable.onNavigationEnded();
                            })
                            .setTitle(getCarContext().getString(R.string.menu_exit))
                            .build())
                    .build();
        } else if (searchPending || instruction == null || instruction.isEmpty()) {
            // Reached while a search is running or no instruction has arrived yet. This check
            // comes before noRoute, so the no-route message shows only once the instruction is
            // non-empty.
            builder.setNavigationInfo(
                    new RoutingInfo.Builder().setLoading(true).build());

            strip = new ActionStrip.Builder().addAction(
                    new Action.Builder()
                            .setOnClickListener(() -> {
                                executable.onRoutingCancelled();
                            })
                            .setIcon(
                                    new CarIcon.Builder(
                                            IconCompat.createWithResource(getCarContext(), R.drawable.ic_outline_cancel_24))
                                            .build()
                            ).build()
            ).build();
        } else if (noRoute) {
            // Same message layout as arrival, but the exit button cancels routing instead of
            // ending navigation.
            String title = getCarContext().getString(R.string.no_route);

            MessageInfo.Builder messageBuilder = new MessageInfo.Builder(title);
            messageBuilder.setText(RtgNav.getInstance().getStatusText());
            builder.setNavigationInfo(messageBuilder.build());

            strip = new ActionStrip.Builder()
                    .addAction(new Action.Builder()
                            .setOnClickListener(() -> {
                                executable.onRoutingCancelled();
                            })
                        .setTitle(getCarContext().getString(R.string.menu_exit))
                        .build())
                    .build();
        } else {
            // Active guidance: the current step, optional lanes, next step and junction image go
            // into one RoutingInfo.
            RoutingInfo.Builder routingInfoBuilder = new RoutingInfo.Builder();
            routingInfoBuilder.setLoading(false);

            Step.Builder stepBuilder;
            CharSequence roadNameAfterScout;
            // The badge shows only when Scout.refresh returns true, graphical alarms are on and
            // the distance is neither -1 nor 0. Otherwise the step text is the plain road name.
            if (Scout.refresh(getCarContext()) && Scout.graphicalAlarm && Scout.distance != -1 && Scout.distance != 0) {
                // The bitmap is redrawn only when the distance or level changed; if not, the
                // cached scoutBitmap is reused.
                if (lastScoutNumber != Scout.distance || lastScoutColor != Scout.level) {
                    String text = Integer.toString(Scout.distance);
                    int speedTrapLevel = Scout.level;

                    // The badge is a 200 px square: a red disc of radius 100 with a white disc of
                    // radius 80 on top, leaving a red ring 20 px wide.
                    int size = 200;
                    float radius = size / 2;

                    Rect bounds = new Rect();

                    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.RED);
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawCircle(size / 2, size / 2, radius, paint);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(size / 2, size / 2, (int) (radius * 0.8f), paint);
                    paint.setShader(null);

                    paint.setColor(Color.BLACK);
                    // Measured first at size 200 to get a reference width and height for
                    // rescaling.
                    paint.setTextSize(200);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.getTextBounds(text, 0, text.length(), bounds);

                    float textWidth = ((float) bounds.width());
                    float textHeight = ((float) bounds.height());

                    // shrink the number so that it fits inside the inner circle
                    float proposedSize = 24000.002f / textWidth;

                    // Uses the smaller of 24000.002 divided by the measured width and two thirds
                    // of the measured height. For example, a width of 300 and a height of 150 give
                    // min(80.0, 100.0) = 80.
                    float textSizeRatio = Math.min(proposedSize, textHeight * 2.0f / 3.0f);
                    paint.setTextSize(textSizeRatio);

                    // Measured again at the new size, so the position uses the final bounds.
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    // x centers a box 5% wider than the text, and the cast comes before halving: a
                    // width of 100 gives (int)(200 - 105) / 2 = 47. The baseline is drawn at y
                    // plus the text height, which centers the text box vertically.
                    int x = (int) (200 - 1.05 * bounds.width()) / 2;
                    int y = (200 - bounds.height()) / 2;

                    canvas.drawText(text, x, bounds.height() + y, paint);

                    // Level 3 draws no marker. Any other level indexes laneColorFilters, so it
                    // must be 0 to 2 here.
                    if (speedTrapLevel != 3) {
                        // The scaled copies are made on the first badge only and shared by all
                        // later ones.
                        if (scaledBackgroundImage == null)
                            scaledBackgroundImage = Bitmap.createScaledBitmap(scoutBackgroundImage, 22, 22, false);
                        if (scaledEmptyImage == null)
                            scaledEmptyImage = Bitmap.createScaledBitmap(scoutEmptyImage, 22, 22, false);

                        // The background sits at the left edge, three marker heights above the
                        // bottom: 200 - 22 * 3 = 134.
                        canvas.drawBitmap(scaledBackgroundImage, 0, 200 - scaledBackgroundImage.getHeight() * 3, paint);
                        paint.setColorFilter(laneColorFilters[speedTrapLevel]);

                        // Tinted with the level's filter and centered on the background; with both
                        // images 22 px square, both offsets are 0.
                        canvas.drawBitmap(
                                scaledEmptyImage,
                                (scaledBackgroundImage.getWidth() - scaledEmptyImage.getWidth()) / 2,
                                (200 - scaledBackgroundImage.getHeight() * 3)
                                        + (scaledBackgroundImage.getHeight() - scaledEmptyImage.getHeight()) / 2,
                                paint);
                        paint.setColorFilter(null);
                    }

                    scoutBitmap = bitmap;

                    lastScoutNumber = Scout.distance;
                    lastScoutColor = Scout.level;
                }

                // The text is the number, a space and the road name. The span covers only the
                // number's digits, so the host replaces them with the badge icon. lastScoutNumber
                // equals Scout.distance here after the redraw check.
                String textWithIcon = lastScoutNumber + " " + roadName;
                roadNameAfterScout = new SpannableString(textWithIcon);
                CarIcon carIcon = new CarIcon.Builder(IconCompat.createWithBitmap(scoutBitmap)).build();
                ((SpannableString) roadNameAfterScout).setSpan(CarIconSpan.create(carIcon), 0, Integer.toString(lastScoutNumber).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                roadNameAfterScout = new SpannableString(roadName);
            }

            // The display text may carry the badge, while setRoad keeps the plain road name.
            stepBuilder = new Step.Builder(roadNameAfterScout)
                    .setRoad(roadName)
                    .setManeuver(buildManeuver(getCarContext(), maneuverType, maneuverIconRes, exitNumber));

            // Lanes are added only when both the image and the packed data are present.
            if (lanesImage != null && lanesData != null) {
                stepBuilder.setLanesImage(
                        new CarIcon.Builder(IconCompat.createWithBitmap(lanesImage)).build());
                for (int laneData : lanesData) {
                    Lane.Builder laneBuilder = new Lane.Builder();
                    // For example, 0x00400001 gives active 0x40 and lanes 0x1: straight is added
                    // as not recommended and normal left as recommended.
                    short active = (short) (laneData >> 16);
                    short lanes = (short) (laneData & 0xFFFF);
                    short flag = 1;
                    // Walks bits 0 to 8, the nine shapes toLaneDirectionType knows. A bit set in
                    // the low half wins over the same bit in the high half and is added as not
                    // recommended; a bit set only in the high half is added as recommended.
                    for (int i = 0; i < 9; ++i) {
                        if ((lanes & flag) != 0) {
                            laneBuilder.addDirection(LaneDirection.create(toLaneDirectionType(flag),
                                    false));
                        } else if ((active & flag) != 0) {
                            laneBuilder.addDirection(LaneDirection.create(toLaneDirectionType(flag),
                                    true));
                        }
                        flag <<= 1;
                    }
                    stepBuilder.addLane(laneBuilder.build());
                }
            }

            // distanceText is parsed here, so a non-numeric value makes the whole template build
            // fail.
            routingInfoBuilder.setCurrentStep(stepBuilder.build(), Distance.create(Double.parseDouble(distanceText), AutoNavigationValuesHelper.toDistanceUnit(distanceUnit)));
            if (destinationEstimate != null) builder.setDestinationTravelEstimate(destinationEstimate);

            // -1 means there is no next step, so nextRoadName, nextManeuverType and nextExitNumber
            // are ignored.
            if (nextIconRes != -1) {
                routingInfoBuilder.setNextStep(
                        new Step.Builder(nextRoadName)
                                .setRoad(nextRoadName)
                                .setManeuver(buildManeuver(getCarContext(), nextManeuverType, nextIconRes, nextExitNumber))
                                .build());
            }
            if (junctionImage != null) {
                routingInfoBuilder.setJunctionImage(new CarIcon.Builder(IconCompat.createWithBitmap(junctionImage)).build());
            }
            builder.setNavigationInfo(routingInfoBuilder.build());

            ActionStrip.Builder actionBuilder = new ActionStrip.Builder();

            // Older hosts get the mode button in the main strip, because the map strip below is
            // only added from API level 2.
            if (getCarContext().getCarAppApiLevel() < 2) {

                actionBuilder.addAction(
                        new Action.Builder()
                                .setIcon(
                                        new CarIcon.Builder(
                                                IconCompat.createWithResource(getCarContext(), modeIconRes))
                                                .build())
                                .setOnClickListener(() -> {
                                    executable.onChangeNavigationMode();
                                }).build());
            }

            // The cancel button is present in every routing template, whatever the API level.
            actionBuilder.addAction(
                        new Action.Builder()
                                .setOnClickListener(() -> {
                                    executable.onRoutingCancelled();
                                })
                            .setIcon(
                                    new CarIcon.Builder(
                                            IconCompat.createWithResource(getCarContext(),
                                                    R.drawable.ic_outline_cancel_24))
                                            .build()
                            ).build()
                    )
                    .build();

            strip = actionBuilder.build();
        }

        builder.setActionStrip(strip);

        // From API level 2, the map strip holds pan, the mode switch, zoom out (-1) and zoom in
        // (+1), and the pan listener is set.
        if (getCarContext().getCarAppApiLevel() >= 2) {
            builder.setMapActionStrip(new ActionStrip.Builder().addAction(
                            new Action.Builder(Action.PAN)
                                    .setIcon(
                                            new CarIcon.Builder(
                                                    IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_open_in_full_24))
                                                    .build()
                                    ).build()
                    ).addAction(new Action.Builder()
                            .setIcon(
                                    new CarIcon.Builder(
                                            IconCompat.createWithResource(getCarContext(), modeIconRes))
                                            .build())
                            .setOnClickListener(() -> {
                                executable.onChangeNavigationMode();
                            }).build()
                    )
                    .addAction(new Action.Builder()
                            .setOnClickListener(() -> {
                                executable.onZoomChange(-1);
                            }).setIcon(
                                    new CarIcon.Builder(
                                            IconCompat.createWithResource(getCarContext(), R.drawable.ic_baseline_remove_white_48dp))
                                            .build()
                            ).build()
                    )
                    .addAction(new Action.Builder()
                            .setOnClickListener(() -> {
                                executable.onZoomChange(1);
                            }).setIcon(
                                    new CarIcon.Builder(
                                            IconCompat.createWithResource(getCarContext(), R.drawable.ic_add_white_48dp))
                                            .build()
                            ).build()
                    ).build()
            );
            builder.setPanModeListener(new InsetsListener(23));
        }

        return builder.build();
    }

    /**
     * Maps a single lane bit to a shape. Bits 0 to 3 run from straight through slight, normal and
     * sharp right; bit 4 is a left U-turn; bits 5 to 7 run from sharp to slight left; bit 8 is a
     * right U-turn. Any other value, including a mix of bits, gives SHAPE_UNKNOWN.
     */
    public static int toLaneDirectionType(short laneFlag) {
        switch (laneFlag) {
            case 1: return LaneDirection.SHAPE_STRAIGHT;
            case 2: return LaneDirection.SHAPE_SLIGHT_RIGHT;
            case 4: return LaneDirection.SHAPE_NORMAL_RIGHT;
            case 8: return LaneDirection.SHAPE_SHARP_RIGHT;
            case 16: return LaneDirection.SHAPE_U_TURN_LEFT;
            case 32: return LaneDirection.SHAPE_SHARP_LEFT;
            case 64: return LaneDirection.SHAPE_NORMAL_LEFT;
            case 128: return LaneDirection.SHAPE_SLIGHT_LEFT;
            case 256: return LaneDirection.SHAPE_U_TURN_RIGHT;
            default:
                return LaneDirection.SHAPE_UNKNOWN;
        }
    }


    /**
     * Builds a maneuver of the given type with the icon from the given resource. The roundabout
     * exit number is attached only when above zero, so 0 or a negative value leaves it unset.
     */
    public static Maneuver buildManeuver(CarContext CarContext, int alteVoManeuver,
                                         int iconRes, int roundaboutExit) {
        Maneuver maneuver;
        if (roundaboutExit > 0) {
            maneuver = new Maneuver.Builder(alteVoManeuver).setIcon(
                    new CarIcon.Builder(
                            IconCompat.createWithResource(CarContext, iconRes))
                            .build())
                    .setRoundaboutExitNumber(roundaboutExit)
                    .build();
        } else {
            maneuver = new Maneuver.Builder(alteVoManeuver).setIcon(
                    new CarIcon.Builder(
                            IconCompat.createWithResource(CarContext, iconRes))
                            .build())
                    .build();
        }
        return maneuver;
    }
}
