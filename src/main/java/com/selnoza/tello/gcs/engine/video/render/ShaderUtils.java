/*
 * Loads shader source text from raw resources, then compiles and links OpenGL ES 2.0 programs from
 * it. createProgram calls compileShader once per stage, and each failure path deletes whatever it
 * created and returns 0, so callers test for 0 and no exception is thrown. The GL calls need a
 * current GL context on the calling thread.
 */
package com.selnoza.tello.gcs.engine.video.render;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {

    /**
     * Reads the resource line by line and appends a newline after each line, so non-empty text
     * always ends with one. If a read fails, ret is still null and null is returned. The finally
     * block closes the reader on both paths.
     */
    public static String loadRawText(Context context, int rawId)  {
        InputStream inputStream = context.getResources().openRawResource(rawId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String nextLine;
        String ret = null;
        try {
            while ((nextLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(nextLine);
                stringBuilder.append('\n');
            }
            ret = stringBuilder.toString();

        } catch (IOException e) {
            return ret;
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        }

        return ret;
    }

    /**
     * Returns a shader handle, or 0 if creation or compilation fails. A shader that fails to
     * compile has its info log written to the log and is then deleted, so its handle is not kept.
     */
    public static int compileShader(int shaderType, String source) {
        int shader = 0;
        int[] compiled = new int[1];
        shader = GLES20.glCreateShader(shaderType);

        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

            if (compiled[0] == 0) {
                Log.e("ESShader", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        return shader;
    }

    /**
     * Returns 0 if either shader fails to compile or the program fails to link. After linking, the
     * shaders are deleted on both paths. A shader that is still attached to a live program is only
     * flagged for deletion, so a successful program keeps working.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = 0;
        int[] status = new int[1];
        int vShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);

        if (vShader == 0) return program;

        int fShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        // The vertex shader is deleted here because no program exists yet to own it.
        if (fShader == 0) {
            GLES20.glDeleteShader(vShader);
            return program;
        }

        program = GLES20.glCreateProgram();

        if (program != 0) {
            GLES20.glAttachShader(program, vShader);
            GLES20.glAttachShader(program, fShader);

            GLES20.glLinkProgram(program);
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);

            if (status[0] == 0) {
                Log.e("ESShader", "Error linking program:");
                Log.e("ESShader", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                GLES20.glDeleteShader(vShader);
                GLES20.glDeleteShader(fShader);
                program = 0;
            } else {
                GLES20.glDeleteShader(vShader);
                GLES20.glDeleteShader(fShader);
            }
        }

        return program;
    }

}
