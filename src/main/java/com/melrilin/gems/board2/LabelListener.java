package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.Color;

public interface LabelListener
{
    /**
     * Receives a value, a grid x and y, a colour and the label text.
     */
    void onLabel(int value, int x, int y, Color color, String text);
}
