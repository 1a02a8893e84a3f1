package com.melrilin.gems;

import static org.junit.Assert.assertEquals;

import com.melrilin.gems.screen.BaseGameScreen;
import org.junit.Test;

public class GameMainTest {
  @Test
  public void theMenuComesFirstAndLeadsToTheMapAndALevel() {
    GameDriver d = new GameDriver();
    BaseGameScreen menu = d.waitFor("menu");
    d.tap(GameDriver.text(menu.formatText(17, "1800")));
    d.waitFor("map");
    d.tap("pageView", GameDriver.id(0));
    BaseGameScreen level = d.waitFor("game");
    assertEquals(0, d.game.getGameState().getCurrent().value);
    // The goals dialog closes with a tap beside it, and play starts.
    d.frames(10).tap(540, 60).frames(40);
    assertEquals(2, (int) GameDriver.field(level, "savedState"));
  }
}
