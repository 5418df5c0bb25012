package com.evlebex.egl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.evlebex.videomonitor.myutils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Helpers for the GL renderers: shader sources and programs, bitmap textures and text bitmaps,
 * and the full-view quad they draw.
 */
public class GlUtils {

    private static final String TAG = "GlUtils";

    /** The whole view as a triangle strip. */
    public static final float[] QUAD_VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /** Texture coordinates of QUAD_VERTICES for a picture whose top row is at t = 0 (a bitmap's). */
    public static final float[] QUAD_PICTURE_COORDS = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
    };

    /**
     * Draws one line of text on a bitmap just large enough for it plus the padding on each side;
     * colours are "#RRGGBB" or "#AARRGGBB".
     */
    public static Bitmap createTextBitmap(String text, int textSize, String textColor,
                                          String bgColor, int padding) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(textColor));
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
        int height = (int) Math.ceil(metrics.bottom - metrics.top) + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(bgColor));
        new Canvas(bitmap).drawText(text, padding, padding - metrics.top, paint);
        return bitmap;
    }

    /**
     * Reads a raw resource, e.g. a shader source, as UTF-8 text.
     */
    public static String readRawResource(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("cannot read raw resource " + rawId, e);
        }
    }

    /**
     * Compiles and links the two shaders; returns the program id, or 0 when a step fails.
     * Must run on a GL thread.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Logger.log(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Logger.log(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Uploads the bitmap into the 2D texture textureId and returns its id; a textureId of 0 or
     * less (e.g. Integer.MIN_VALUE for "none yet") makes a new texture. The bitmap's top row
     * lands at t = 0. Must run on a GL thread.
     */
    public static int loadBitmapTexture(Bitmap bitmap, int textureId) {
        if (textureId <= 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            setTextureParameters(GLES20.GL_TEXTURE_2D);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    /** Linear filtering and edge clamping for the texture bound to target. */
    public static void setTextureParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** A direct buffer of the values, in the order GL reads them. */
    public static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(values);
        buffer.position(0);
        return buffer;
    }

    /** Draws the quad with the current program and texture, its two attributes fed from the buffers. */
    public static void drawQuad(int positionHandle, int texCoordHandle, FloatBuffer vertexBuffer,
                                FloatBuffer texBuffer) {
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }
}
