/*
 * Starts the app under Robolectric to look at its first screen. Host.freshApp brings up the local
 * backend, and MainActivity is built through setup. Once visible texts appear, they are printed
 * and the view tree is rendered to a PNG. render sets up a white canvas and the base font, then
 * draw walks the tree in window coordinates, painting each visible view's background, outline and
 * text before its children.
 */
package start;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The app's start under Robolectric (its host here): the backend stand-in on 127.0.0.1, then
 * MainActivity with the manifest's application. Prints the first screen's visible texts and writes
 * target/start-screen.png (drawn from the view tree by the host, since Robolectric's own renderer
 * has no natives for every machine).
 * Run: mvn -q test -Dtest=start.StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Lets the test run as a plain Java program; JUnitCore honours the Robolectric runner
        // named on the class.
        JUnitCore.main(StartApp.class.getName());
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + Host.freshApp().baseUrl());
        // a device creates the manifest's providers at process start; the update check starts from this one
        Robolectric.buildContentProvider(com.ixvoro.android.appupdate.FileProviderUtil.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The first screen counts as ready once any visible text appears.
        Host.await("the first screen", () -> !Host.visibleTexts(root).isEmpty());
        System.out.println("first screen (" + activity.getSupportFragmentManager().getFragments() + "):");
        for (String text : Host.visibleTexts(root)) System.out.println("  " + text);
        File png = new File("target/start-screen.png");
        // The target directory is created first, as ImageIO.write does not create missing
        // directories.
        png.getParentFile().mkdirs();
        ImageIO.write(render(root), "png", png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    static BufferedImage render(View root) throws Exception {
        // BufferedImage rejects a zero size, so a root with no layout still gives a 1 × 1 image.
        BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        try (InputStream in = StartApp.class.getResourceAsStream("/fonts/DroidSansFallback.ttf")) {
            // Without the font resource, the Graphics2D default font stays in use.
            if (in != null) g.setFont(Font.createFont(Font.TRUETYPE_FONT, in));
        }
        // The base font is kept in a static field for draw, which derives every text size from it,
        // so render must set it before drawing.
        base = g.getFont();
        draw(root, g);
        g.dispose();
        return image;
    }

    private static Font base;

    private static void draw(View view, Graphics2D g) {
        // Invisible or zero-sized views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Drawable background = view.getBackground();
        // A state list is resolved to its current drawable so that drawable's colour can be read.
        if (background instanceof android.graphics.drawable.StateListDrawable) background = background.getCurrent();
        if (background instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) background).getColor() != null) {
            // The colour is taken for the view's drawable state, and true keeps the alpha channel
            // of the ARGB int.
            g.setColor(new Color(((android.graphics.drawable.GradientDrawable) background).getColor().getColorForState(view.getDrawableState(), 0), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        } else if (background instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) background).getColor(), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        } else if (background != null || view instanceof EditText || view.isClickable()) {
            g.setColor(new Color(0xFFB0B0B0));
            g.setStroke(new BasicStroke(2));
            g.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                int color = tv.getText().length() > 0 ? tv.getCurrentTextColor() : tv.getCurrentHintTextColor();
                // OR-ing in 0xFF000000 forces full opacity, so even a translucent hint colour
                // draws.
                g.setColor(new Color(color | 0xFF000000));
                // Sizes below 8 are raised to 8; canDisplayUpTo below returns -1 only when the
                // font covers the whole text.
                Font font = base.deriveFont(Math.max(8f, tv.getTextSize()));
                // the CJK fallback font has no Latin letters: such texts are drawn in the JDK's own sans-serif
                if (font.canDisplayUpTo(text.toString()) >= 0) font = new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(font.getSize2D()));
                g.setFont(font);
                // The first baseline sits at the top padding plus the font's ascent.
                int y = at[1] + tv.getPaddingTop() + g.getFontMetrics().getAscent();
                for (String line : text.toString().split("\n")) {
                    g.drawString(line, at[0] + tv.getPaddingLeft(), y);
                    // Each further line moves down by the font's full line height.
                    y += g.getFontMetrics().getHeight();
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are drawn after their parent, so they paint over its background.
            for (int i = 0; i < group.getChildCount(); i++) draw(group.getChildAt(i), g);
        }
    }
}
