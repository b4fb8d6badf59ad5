package com.selnoza.tello.gcs.engine.video;

import android.opengl.GLES20;

import com.selnoza.tello.gcs.engine.video.render.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one I420 frame as a quad filling the current viewport: the Y, U and V planes go into three
 * luminance textures and the fragment shader turns them into RGB. GL calls need the GL thread.
 */
public class YuvTextureRenderer {

    /**
     * The frame upright; each further mode turns it a quarter turn.
     */
    public static final int DEFAULT_MODE = 0;

    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "    gl_Position = a_position;\n"
            + "    v_texCoord = a_texCoord;\n"
            + "}\n";

    // BT.601 video range YUV to RGB.
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 v_texCoord;\n"
            + "uniform sampler2D y_texture;\n"
            + "uniform sampler2D u_texture;\n"
            + "uniform sampler2D v_texture;\n"
            + "void main() {\n"
            + "    float y = 1.164 * (texture2D(y_texture, v_texCoord).r - 0.0625);\n"
            + "    float u = texture2D(u_texture, v_texCoord).r - 0.5;\n"
            + "    float v = texture2D(v_texture, v_texCoord).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}\n";

    // Corners in fan order: bottom left, bottom right, top right, top left.
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f};
    // Texture t is 0 at the first row of the frame, so the frame is drawn upright.
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f};
    private static final String[] SAMPLERS = {"y_texture", "u_texture", "v_texture"};

    private final int textureUnit;
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private FloatBuffer texCoordBuffer;
    private final int[] textures = new int[3];
    private int program;
    private int positionHandle;
    private int texCoordHandle;

    /**
     * @param textureUnit the first of the three texture units the planes are bound to
     */
    public YuvTextureRenderer(int textureUnit) {
        this.textureUnit = textureUnit;
        setMode(DEFAULT_MODE);
    }

    public void setMode(int mode) {
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            coords[i * 2] = TEX_COORDS[(i + mode) % 4 * 2];
            coords[i * 2 + 1] = TEX_COORDS[(i + mode) % 4 * 2 + 1];
        }
        texCoordBuffer = toBuffer(coords);
    }

    /**
     * False also after the GL context was lost, since the old program is then unknown to GL.
     */
    public boolean isProgramBuilt() {
        return program != 0 && GLES20.glIsProgram(program);
    }

    public void buildProgram() {
        program = ShaderUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "a_position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        GLES20.glUseProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int plane = 0; plane < 3; plane++) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[plane]), textureUnit + plane);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + plane);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[plane]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    /**
     * Uploads the planes: Y is width x height, U and V half that each way.
     */
    public void updateBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        upload(0, y, width, height);
        upload(1, u, width / 2, height / 2);
        upload(2, v, width / 2, height / 2);
    }

    private void upload(int plane, ByteBuffer data, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + plane);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[plane]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
    }

    public void drawFrame() {
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
