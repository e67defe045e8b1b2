/*
 * Renders image buttons with native graphics at xxhdpi density and checks from their pixels that
 * each shows a solid shape with a word drawn on it. The test logs in and takes buttons from a
 * drawer screen, the vehicle map screen and an app widget. It passes each through the same pixel
 * check: shown draws the button, near and wordColor sort its pixels, and assertWordOnShape applies
 * the thresholds.
 */
package com.calratra.ambitprogps;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.calratra.ambitpro.app.NewAppWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image-only buttons of the drawer screens, the vehicle map and the widget show a word on their shape. */
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonWordsTest extends AppTestBase {

    /**
     * These ids are looked up on the Reports screen's decor view, so each must exist there;
     * otherwise findViewById gives null and shown fails.
     */
    private static final int[] DRAWER_SCREEN_BUTTONS = {R.id.imagePieboard, R.id.imageMapView, R.id.imageReports,
            R.id.imageNotification, R.id.imageMenu, R.id.imageAddPOI, R.id.imageNavigate, R.id.imagePlayBack,
            R.id.imageObjectNotification2, R.id.imageObjectShare, R.id.imageSingleReport, R.id.imageCallDriver,
            R.id.imageLock, R.id.imageNotiDelete, R.id.imageGeoAdd, R.id.imageListGeo, R.id.imagePlay,
            R.id.imagePause, R.id.imageSlow, R.id.imageFast, R.id.imageShowPath};

    /** The button as drawn at its size on the screen; one in a strip the screen hides is laid out at its own size. */
    private static Bitmap shown(View button) {
        // A view that was never laid out has width 0, so it is measured and laid out at the exact
        // pixel sizes of its layout params; this needs those params to hold fixed sizes.
        if (button.getWidth() == 0) {
            ViewGroup.LayoutParams size = button.getLayoutParams();
            button.measure(View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY));
            button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
        }
        // ARGB_8888 keeps all four channels, so near can compare alpha as well as colour.
        Bitmap shown = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(shown));
        return shown;
    }

    private static boolean near(int pixel, int color) {
        // Compares each of the four 8-bit channels, alpha included, and rejects the pixel if any
        // one differs by more than 16: 0xFF2A2A2A is near 0xFF212121 (9 per channel), but
        // 0xFF333333 (18) is not.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((pixel >>> shift & 0xFF) - (color >>> shift & 0xFF)) > 16) {
                return false;
            }
        }
        return true;
    }

    /** The colours a word is written in: white or near-black. */
    private static boolean wordColor(int pixel) {
        return near(pixel, 0xFFFFFFFF) || near(pixel, 0xFF212121);
    }

    /** Most of the button is one solid colour (its shape), and a word in white or near-black stands on it. */
    private static void assertWordOnShape(View screen, int id) {
        Bitmap shown = shown(screen.findViewById(id));
        Map<Integer, Integer> counts = new HashMap<>();
        int word = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                int pixel = shown.getPixel(x, y);
                counts.merge(pixel, 1, Integer::sum);
                word += wordColor(pixel) ? 1 : 0;
            }
        }
        // The shape is the single most frequent exact colour. With 10000 pixels it must cover more
        // than 5000 and must not be a word colour, while word pixels must number more than 250,
        // one fortieth.
        int all = shown.getWidth() * shown.getHeight(), shape = 0, shapeColor = 0;
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            if (count.getValue() > shape) {
                shape = count.getValue();
                shapeColor = count.getKey();
            }
        }
        String name = screen.getResources().getResourceEntryName(id);
        assertTrue(name + " shows its shape", shape > all / 2 && !wordColor(shapeColor));
        assertTrue(name + " shows a word", word > all / 40);
    }

    @Test
    public void imageButtonsShowTheirWordOnTheirShape() {
        loggedIn();
        View drawerScreen = start(Reports.class).getWindow().getDecorView();
        for (int id : DRAWER_SCREEN_BUTTONS) {
            assertWordOnShape(drawerScreen, id);
        }

        // The map screen is built directly rather than through start, so its controller can be
        // paused and stopped once both buttons are checked.
        ActivityController<Second> map = Robolectric.buildActivity(Second.class).setup();
        assertWordOnShape(map.get().getWindow().getDecorView(), R.id.img_switch_btn2);
        assertWordOnShape(map.get().getWindow().getDecorView(), R.id.img_btn_search);
        map.pause().stop();

        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        // The shadow manager inflates the widget layout for the new id, which gives a view tree
        // the same check can search.
        int widget = shadowOf(manager).createWidget(NewAppWidget.class, R.layout.new_app_widget);
        assertWordOnShape(shadowOf(manager).getViewFor(widget), R.id.imageRefresh);
    }
}
