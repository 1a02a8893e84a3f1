/*
 * Boots the game in process for tests. Mockito mocks replace Gdx.gl, Gdx.graphics and Gdx.input:
 * shaders report success, each frame reports a fixed delta, and input reads the driver's own
 * pointer fields. Each action scales view coordinates down to window pixels and then renders
 * frames, so its effect is visible when the call returns. Widgets are found through private fields
 * read by reflection, walking each widget tree with the layout offsets of its groups.
 */
package com.melrilin.gems;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.melrilin.gems.effect.RegionDrawable;
import com.melrilin.gems.effect.SwappableEffect;
import com.melrilin.gems.screen.BaseGameScreen;
import com.melrilin.gems.ui.widget.GroupActor;
import com.melrilin.gems.ui.widget.IconActor;
import com.melrilin.gems.ui.widget.TextLabel;
import com.melrilin.gems.ui.widget.Widget;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.function.Predicate;

/**
 * Runs GameMain with the desktop context the way DesktopLauncher joins them, on the headless
 * backend with a mocked GL and a 540x960 window (a 1080x1920 view), and drives it like a player:
 * frames, taps, drags and keys. Each test class runs in its own JVM (see pom.xml).
 */
public class GameDriver {
  public static final int WIDTH = 540;
  public static final int HEIGHT = 960;
  /**
   * The mocked graphics reports this delta every frame, so game time moves by frame count rather
   * than by any clock.
   */
  public static final float DELTA = 1 / 30f;

  public final GameMain game;
  public final DesktopContext context;
  /**
   * Window pixel coordinates, set by moveTo and read on each call to the mocked getX(0) and
   * getY(0).
   */
  private int pointerX;
  private int pointerY;
  private boolean touched;
  /**
   * Set by press and cleared after every rendered frame, so only one frame sees a fresh touch.
   */
  private boolean justTouched;
  /**
   * Whatever the game last passed to setInputProcessor; key sends its events straight to it.
   */
  private InputProcessor processor;

  public GameDriver() {
    this(new DesktopContext(), false);
  }

  /**
   * keepSave false deletes the pause save (hexgamesave.dat, in the working directory) that an
   * earlier game left, so that the game starts on the menu.
   */
  public GameDriver(DesktopContext context, boolean keepSave) {
    // The mocks are installed after HeadlessGdx.start, so they replace whatever it set, and before
    // create, which uses them.
    HeadlessGdx.start();
    mockGraphics();
    mockInput();
    if (!keepSave)
      Gdx.files.local("hexgamesave.dat").delete();
    this.context = context;
    game = new GameMain(context);
    game.create();
    // After this resize, the game's view size is what moveTo and tap scale against.
    game.resize(WIDTH, HEIGHT);
  }

  private static void mockGraphics() {
    GL20 gl = mock(GL20.class);
    // Writes 1 at index 0 of the buffer for compile and link status and 0 for any other query, so
    // every shader program appears to compile and link.
    doAnswer(call -> {
      int param = call.getArgument(1);
      ((IntBuffer) call.getArgument(2)).put(0, param == GL20.GL_COMPILE_STATUS || param == GL20.GL_LINK_STATUS ? 1 : 0);
      return null;
    }).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
    doAnswer(call -> {
      int param = call.getArgument(1);
      ((IntBuffer) call.getArgument(2)).put(0, param == GL20.GL_COMPILE_STATUS || param == GL20.GL_LINK_STATUS ? 1 : 0);
      return null;
    }).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
    // Nonzero handles; all other GL calls return Mockito defaults such as 0, false or null.
    when(gl.glCreateShader(anyInt())).thenReturn(1);
    when(gl.glCreateProgram()).thenReturn(1);
    Gdx.gl = Gdx.gl20 = gl;
    Graphics graphics = mock(Graphics.class);
    when(graphics.getWidth()).thenReturn(WIDTH);
    when(graphics.getHeight()).thenReturn(HEIGHT);
    when(graphics.getDeltaTime()).thenReturn(DELTA);
    Gdx.graphics = graphics;
  }

  private void mockInput() {
    Input input = mock(Input.class);
    // thenAnswer reads the fields again on each call, so later changes to them reach the game.
    when(input.getX(0)).thenAnswer(call -> pointerX);
    when(input.getY(0)).thenAnswer(call -> pointerY);
    when(input.isTouched(0)).thenAnswer(call -> touched);
    when(input.justTouched()).thenAnswer(call -> justTouched);
    // Records the processor so that getInputProcessor returns it; waitFor and
    // DesktopStore.dispatch both depend on this.
    doAnswer(call -> processor = call.getArgument(0)).when(input).setInputProcessor(any());
    when(input.getInputProcessor()).thenAnswer(call -> processor);
    Gdx.input = input;
  }

  /** Renders n frames. */
  public GameDriver frames(int n) {
    for (int i = 0; i < n; ++i) {
      game.render();
      justTouched = false;
    }
    return this;
  }

  /** Renders frames until the screen of that title is current and loaded, or fails after 300 frames. */
  public BaseGameScreen waitFor(String title) {
    // 300 frames at 1/30 s are ten seconds of game time.
    for (int i = 0; i < 300; ++i) {
      BaseGameScreen s = screen();
      // Waits until the screen is current, has the title, reports ready and is the input
      // processor, so that taps reach it.
      if (s != null && title.equals(s.getTitle()) && s.isReady() && processor == s)
        return s;
      frames(1);
    }
    // The message names the screen actually showing, or null if there is none.
    throw new AssertionError("screen " + title + " not reached, at " + (screen() != null ? screen().getTitle() : null));
  }

  public BaseGameScreen screen() {
    // Read by reflection; a rename of GameMain's field makes field throw IllegalArgumentException.
    return (BaseGameScreen) field(game, "currentScreen");
  }

  /** Presses at a point of the 1080-wide view, holds it for a frame and lets go; fails outside the view. */
  public GameDriver tap(float viewX, float viewY) {
    // The bounds are inclusive: (1080, 1920) in a 1080 by 1920 view is accepted and becomes pixel
    // (540, 960).
    if (viewX < 0 || viewY < 0 || viewX > game.getViewWidth() || viewY > game.getViewHeight())
      throw new AssertionError("tap at " + viewX + "," + viewY + " lies outside the view");
    press(viewX, viewY);
    frames(1);
    // A tap spans three frames: the press, one held frame, and the release.
    return release();
  }

  public GameDriver press(float viewX, float viewY) {
    moveTo(viewX, viewY);
    touched = true;
    justTouched = true;
    return frames(1);
  }

  public GameDriver moveTo(float viewX, float viewY) {
    // Example: view x 540 of 1080 becomes pixel 270. Math.round picks the nearest pixel.
    pointerX = Math.round(viewX * WIDTH / game.getViewWidth());
    pointerY = Math.round(viewY * HEIGHT / game.getViewHeight());
    return this;
  }

  public GameDriver release() {
    // Only the touch flag changes; the pointer stays put, so the release happens at the last
    // position.
    touched = false;
    return frames(1);
  }

  public GameDriver key(int keycode) {
    // Bypasses Gdx.input; if the game never set a processor, this throws a NullPointerException.
    processor.keyDown(keycode);
    processor.keyUp(keycode);
    return frames(1);
  }

  /** Taps the centre of the first visible widget of the current screen that matches. */
  public GameDriver tap(Predicate<Widget> match) {
    float[] at = locate(match);
    if (at == null)
      throw new AssertionError("no such widget on " + screen().getTitle());
    return tap(at[0], at[1]);
  }

  /** Taps the first match inside the screen's widget field of this name (whose parents sit at the origin). */
  public GameDriver tap(String rootField, Predicate<Widget> match) {
    // Starts at offset 0,0, so only the offsets inside this root place its widgets.
    float[] at = locate((Widget) field(screen(), rootField), 0, 0, match);
    if (at == null)
      throw new AssertionError("no such widget in " + rootField);
    return tap(at[0], at[1]);
  }

  /**
   * Centre, in view coordinates, of the first widget that matches, searched in the open dialogs
   * and then in the root groups that the screens hand touches to; null when there is none.
   */
  public float[] locate(Predicate<Widget> match) {
    BaseGameScreen s = screen();
    float[] at = null;
    // The order sets precedence: an open dialog is found before anything behind it. A screen
    // without one of these fields skips it through the exception from field.
    for (String root : new String[] {"dialogs", "hintPanel", "panelGroup", "contentGroup", "stage"}) {
      Object value;
      try {
        value = field(s, root);
      } catch (IllegalArgumentException e) {
        continue;
      }
      // Once a match is found, the remaining roots are still read but no longer searched.
      if (at == null && value instanceof Widget)
        at = locate((Widget) value, 0, 0, match);
    }
    return at;
  }

  private static float[] locate(Widget w, float x, float y, Predicate<Widget> match) {
    // A hidden widget hides its whole subtree.
    if (Boolean.TRUE.equals(field(w, "hidden")))
      return null;
    if (w instanceof GroupActor) {
      Array<Widget> children = field(w, "children");
      // Children are tried from last to first, and any match inside a child wins over the group
      // itself.
      for (int i = children.size - 1; i >= 0; i--) {
        float[] at = children.get(i) == null ? null
            : locate(children.get(i), (int) (x + w.getLayoutX()), (int) (y + w.getLayoutY()), match);
        if (at != null)
          return at;
      }
    }
    // Widget's hit box: getRotation() is its width and getScaleX() its height.
    return match.test(w) ? new float[] {x + w.getLayoutX() + w.getRotation() / 2, y + w.getLayoutY() + w.getScaleX() / 2} : null;
  }

  /** A label showing this text. */
  public static Predicate<Widget> text(String text) {
    // Compares the whole text with equals, so partial text never matches, and a null text matches
    // nothing.
    return w -> w instanceof TextLabel && text != null && text.equals(field(w, "textBuffer").toString());
  }

  /** A clickable widget whose id (the id its listener reads) is this. */
  public static Predicate<Widget> id(int id) {
    // A widget with a matching id but no click listener is passed over.
    return w -> w.getId() == id && w.getClickListener() != null;
  }

  /** An icon drawing this atlas region of the current screen. */
  public Predicate<Widget> icon(int regionId) {
    // The region is fetched once, from the screen current when the predicate is built, and
    // compared by identity.
    Object region = screen().getAtlasRegion(regionId);
    return w -> w instanceof IconActor && region == regionOf(((IconActor) w).getDrawable());
  }

  private static Object regionOf(Object drawable) {
    // Unwraps a SwappableEffect through its first drawable, however deeply nested.
    if (drawable instanceof SwappableEffect)
      return regionOf(((SwappableEffect) drawable).getFirst());
    // Other drawables give null, which equals the region only if getAtlasRegion also returned
    // null.
    return drawable instanceof RegionDrawable ? field(drawable, "region") : null;
  }

  /** Reads a field, private or inherited, by name. */
  @SuppressWarnings("unchecked")
  public static <T> T field(Object target, String name) {
    // Starts at the runtime class, so a subclass field shadows one of the same name further up.
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        // Rethrown unchecked so that callers need no throws clause.
        throw new IllegalStateException(e);
      }
    }
    // Thrown when no class in the chain declares the name; locate catches it to skip absent roots.
    throw new IllegalArgumentException(name);
  }
}
