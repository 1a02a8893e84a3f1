package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.Color;

public interface LabelListener
{
    /**
     * Receives a grid x and y, a value, a colour and the label text.
     */
    void onLabel(int x, int y, int value, Color color, String text);
}
