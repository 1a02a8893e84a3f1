/*
 * Owns three item layers and positions and draws them from a common origin: a score template, a
 * board renderer and a texture template. All three must be set before drawAll(), releaseAll() or
 * dispose() is called, because each one is used without a null check. After dispose() the fields
 * are null, so the group cannot be used again.
 */
package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.melrilin.gems.asset.ResourceLoader;

/**
 * Holds three item layers and draws them together.
 */
public class ActorGroup implements Disposable
{
    private TextureTemplate textureTemplate;
    private ScoreTemplate scoreTemplate;
    private BoardRenderer boardRenderer;

    public ScoreTemplate getScoreTemplate()
    {
        return scoreTemplate;
    }

    public void setTextureTemplate(TextureTemplate value)
    {
        textureTemplate = value;
    }

    public void setScoreTemplate(ScoreTemplate value)
    {
        scoreTemplate = value;
    }

    public void setBoardRenderer(BoardRenderer boardRenderer)
    {
        this.boardRenderer = boardRenderer;
    }

    /**
     * For layer 0 or 1 only the board renderer layer is positioned and drawn.
     */
    public void drawAll(ResourceLoader resources, SpriteBatch spriteBatch, float originX, float originY, float delta, int layer)
    {
        // For layers 0 and 1 only the board renderer is involved. The labels and textures shown in
        // these files draw only on layer 2.
        if ((layer == 1) || (layer == 0))
        {
            // draw board only
            boardRenderer.setX(originX);
            boardRenderer.setY(originY);
            boardRenderer.renderItems(resources, spriteBatch, delta, layer);
        }
        else
        {
            // draw all three layers
            scoreTemplate.setX(originX);
            scoreTemplate.setY(originY);
            boardRenderer.setX(originX);
            boardRenderer.setY(originY);
            textureTemplate.setX(originX);
            textureTemplate.setY(originY);
            // Items are drawn in the order score, board, texture. Later draws in a SpriteBatch
            // appear over earlier ones, so textures end up on top.
            scoreTemplate.renderItems(resources, spriteBatch, delta, layer);
            boardRenderer.renderItems(resources, spriteBatch, delta, layer);
            textureTemplate.renderItems(resources, spriteBatch, delta, layer);
        }
    }

    public BoardRenderer getBoardRenderer()
    {
        return boardRenderer;
    }

    @Override
    public void dispose()
    {
        textureTemplate.dispose();
        // Each field is nulled after disposal, so any later drawAll() call throws a
        // NullPointerException.
        textureTemplate = null;
        scoreTemplate.dispose();
        scoreTemplate = null;
        boardRenderer.dispose();
        boardRenderer = null;
    }

    public void releaseAll()
    {
        // Each layer is asked to remove its finished items, in the same order used for drawing.
        scoreTemplate.removeFinished();
        boardRenderer.removeFinished();
        textureTemplate.removeFinished();
    }
}
