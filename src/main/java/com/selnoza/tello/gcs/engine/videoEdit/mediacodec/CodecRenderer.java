/*
 * Draws raw frames with OpenGL ES 2.0. onFrame copies each byte array into a luminance buffer of
 * width×height bytes and a chroma buffer half that size, then draws at once: both buffers are
 * uploaded as textures and sampled through a shader program on a full-screen quad. setSize must
 * run before the first frame, because it allocates the buffers and sets the shared static frame
 * size; until then onDrawFrame only clears to black. Buffer contents and the ready flags are
 * guarded by synchronizing on this instance, and the shader program is built on the first draw
 * that has buffers.
 */
package com.selnoza.tello.gcs.engine.videoEdit.mediacodec;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.opengl.GLES20;

import com.selnoza.tello.R;
import com.selnoza.tello.gcs.engine.video.render.FrameRenderer;
import com.selnoza.tello.gcs.engine.video.render.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CodecRenderer implements FrameRenderer {
    Context context;

    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;

    /**
     * Each vertex is five floats: x, y, z, then s, t. The top-left corner (-1, 1) takes t = 0, so
     * the first row of frame data appears at the top of the screen.
     */
    private final float vertexData[] = {
        -1.0f, 1.0f, 0.0f,
        0.0f, 0.0f,

        -1.0f, -1.0f, 0.0f,
        0.0f, 1.0f,

        1.0f, -1.0f, 0.0f,
        1.0f, 1.0f,

        1.0f, 1.0f, 0.0f,
        1.0f, 0.0f };

    // 两个三角形拼成一个矩形的顶点索引
    private final short indexData[] = {
        0, 1, 2,
        0, 2, 3
    };

    private int position;
    private int texCoord;
    private int sampler;

    private int uSampler;

    // 是否可以绘制,以及gles是否已经初始化了
    private boolean readyToDraw = true;    
    private boolean glesInitialized = false;



	private ByteBuffer cbBuffer;
    
    /**
     * These fields are static, so every instance shares one frame size. resizeBuffers recomputes
     * frameSize and frameChroma from it; for example, 1280×720 gives 921600 and 460800 bytes.
     */
    private static int width = 1280;
    private static int height = 720;
    private static int frameSize = width * height;
    private static int frameChroma = frameSize / 2;
    
	/**
	 * Texture names of the luminance plane (y) and chroma plane (u). uploadTextures generates a
	 * new name when the value is negative or videoSizeChanged is set.
	 */
	private int y;
	private boolean videoSizeChanged;
    private int id_gl_render_rgb;
    public CodecRenderer(Context context) {
        this.context = context;
       
        
        // 下面是常规初始化步骤

        // 1. 把定点坐标在数组中的布局变成方便处理的数据体
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData).position(0);
        

        // 2. 把顶点索引在数组中的布局变成方便处理的数据体
        indexBuffer = ByteBuffer.allocateDirect(indexData.length * 2)
            .order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indexData).position(0);
    }
/**
 * Throws a RuntimeException naming the step and the GL error code. Inside onDrawFrame it is
 * caught, which ends that frame's drawing.
 */
private void checkGlError(String op) {

	int error = GLES20.glGetError();
	if (error != GLES20.GL_NO_ERROR) {
		throw new RuntimeException(op + ": glError " + error);
	}
}

    private ByteBuffer yBuffer;
    private boolean pending;

	public ByteBuffer allocateBuffer(int size) {
    ByteBuffer buffer = ByteBuffer.allocateDirect(size);
    buffer.position(0);
    return buffer;
  }
/**
 * clear sets position to 0 and limit to capacity without erasing bytes, so the next put overwrites
 * the frame from the start.
 */
private void clearBuffers() {
    if (yBuffer != null) yBuffer.clear();
    if (cbBuffer != null) cbBuffer.clear();
  }

  private void resizeBuffers() {
    frameSize = width * height;
    frameChroma = frameSize / 2;
    yBuffer = allocateBuffer(frameSize);
    cbBuffer = allocateBuffer(frameChroma);
  }



  private int u;
  /**
   * Re-uploads the whole frame with glTexImage2D on every draw. The chroma texture is half width
   * and half height but two bytes per texel, so 1280×720 gives 640×360×2 = 460800 bytes, exactly
   * frameChroma.
   */
  private void uploadTextures() {

      if (y < 0 || videoSizeChanged) {
        if (y >= 0) {
        	glDeleteTextures(1, new int[]{y}, 0);
        	checkGlError("glDeleteTextures");
        }
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");
        y = textures[0];
      }
      glBindTexture(GLES20.GL_TEXTURE_2D, y);
      glTexImage2D(
          GLES20.GL_TEXTURE_2D,
          0,
          GLES20.GL_LUMINANCE,
          width,
          height,
          0,
          GLES20.GL_LUMINANCE,
          GLES20.GL_UNSIGNED_BYTE,
          yBuffer);

      // GLES 2.0 requires clamp-to-edge wrapping and a non-mipmap min filter for textures whose
      // sides are not powers of two, such as 1280×720.
      glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
      glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

      if (u < 0 || videoSizeChanged) {
        if (u >= 0) {
            glDeleteTextures(1, new int[]{u}, 0);
            checkGlError("glDeleteTextures");
          }
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");
        u = textures[0];
      }
      glBindTexture(GLES20.GL_TEXTURE_2D, u);
      glTexImage2D(
          GLES20.GL_TEXTURE_2D,
          0,
          GLES20.GL_LUMINANCE_ALPHA,
          width / 2,
          height / 2,
          0,
          GLES20.GL_LUMINANCE_ALPHA,
          GLES20.GL_UNSIGNED_BYTE,
          cbBuffer);

      glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
      glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

      glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
  }


  private void drawTextures() {
    glUseProgram(id_gl_render_rgb);
    checkGlError("glUseProgram");

    vertexBuffer.position(0);
    // Stride 20 is five four-byte floats, so each attribute read advances one whole vertex.
    // Setting the position to 3 below skips x, y, z, so texture coordinates start at the first s.
    glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
    checkGlError("glVertexAttribPointer mPositionHandle");
    glEnableVertexAttribArray(position);

    vertexBuffer.position(3);
    glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
    checkGlError("glVertexAttribPointer maTextureHandle");
    glEnableVertexAttribArray(texCoord);

    // Bind the Y texture.
    glActiveTexture(GL_TEXTURE0);
    // Each sampler uniform holds the index of the unit its texture is bound to: 0 for luminance, 1
    // for chroma.
    glBindTexture(GLES20.GL_TEXTURE_2D, y);
    glUniform1i(sampler, 0);

    // Bind the U texture.
    glActiveTexture(GL_TEXTURE1);
    glBindTexture(GLES20.GL_TEXTURE_2D, u);
    glUniform1i(uSampler, 1);

    // Draw the texture.
    glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    glFinish();

    glDisableVertexAttribArray(position);
    glDisableVertexAttribArray(texCoord);

  }
    @Override
    public final void onDrawFrame(GL10 glUnused) {
      glClearColor(0, 0, 0, 1);
      glClear(GL_COLOR_BUFFER_BIT);
      if(yBuffer==null)return;
      synchronized (this) {
        try {
        	// The program is built here rather than in the constructor because it needs a current
        	// GL context on the drawing thread.
        	if (!glesInitialized) {
        	    setupGraphics(); // 这里可以初始化id_gl_render_rgb了
        	    glesInitialized = true;
        	}
        	// readyToDraw is false between setSize and the next onFrame, so nothing is drawn from
        	// freshly allocated, unfilled buffers.
        	if (!readyToDraw) {
            return;
          }
          // put has advanced both positions, so they are rewound for glTexImage2D to read each
          // plane from its first byte.
          yBuffer.position(0);
          cbBuffer.position(0);
    	  uploadTextures();
          drawTextures();
        } catch (Exception e) {
        }
      }
    }


  @Override
  public void setPlaying(boolean playing) {
  }

  @Override
  public void onSurfaceChanged(GL10 glUnused, int width, int height) {
	    glViewport(0, 0, width, height);
  }

  @Override
  public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
	  // 开始渲染的时候设置背景色
	  glClearColor(0, 0, 0, 1);
	  glClear(GL_COLOR_BUFFER_BIT);
  }

  private void setupGraphics() {
    String superDecodeVetexShader = ShaderUtils.loadRawText(context, R.raw.v_simple);
    String superDecodeFragmentShader = ShaderUtils.loadRawText(context, R.raw.f_convert);

    id_gl_render_rgb = ShaderUtils.createProgram(superDecodeVetexShader, superDecodeFragmentShader);
    position = glGetAttribLocation(id_gl_render_rgb, "a_position");
    texCoord = glGetAttribLocation(id_gl_render_rgb, "a_texCoord");
    glEnable(GL_TEXTURE_2D);
    sampler = glGetUniformLocation(id_gl_render_rgb, "y_texture");
    glEnable(GL_TEXTURE_2D);
    uSampler = glGetUniformLocation(id_gl_render_rgb, "u_texture");
  }

    @Override
    public void setSize(int width, int height) {
    	synchronized (this) {
	        readyToDraw = false;
	        videoSizeChanged = true;
	        
	        CodecRenderer.height = height;
	        CodecRenderer.width = width;
	        clearBuffers();
	        resizeBuffers();
	        glViewport(0,  0,  width,  height);
    	}
    }

   	@Override
	public void onTimestamp(long timestamp) {
	}

	@Override
	public void onFrame(byte[] data) {
	    synchronized (this) {
	        clearBuffers();
	        yBuffer.put(data, 0, frameSize);
	        cbBuffer.put(data,frameSize,frameChroma);
	        readyToDraw = true;
	        pending = true;
    	}
    	onDrawFrame(null);        
	}
}
