// Stand-in for AndEngine's VertexBufferObjectManager: not served; nothing is drawn, so it is empty.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
