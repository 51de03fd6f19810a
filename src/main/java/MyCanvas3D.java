/*
 * Canvas3D that counts frames after each render and, about every two seconds, writes the average
 * frame rate into the label given at construction.
 */
import java.awt.GraphicsConfiguration;
import java.awt.Label;
import java.text.DecimalFormat;

import javax.media.j3d.Canvas3D;

class MyCanvas3D extends Canvas3D {

  private long lastTime = -1;
  private long frameCount = 0;
  private Label myLabel;
  private StringBuffer buffer = new StringBuffer(15);
  private DecimalFormat format;

  MyCanvas3D(GraphicsConfiguration config, Label aLabel) {
    super(config);
    myLabel = aLabel;
    format = new DecimalFormat("###.00");
  }

  public void postRender() {
    super.postRender();
    frameCount++;
    long time = System.currentTimeMillis();
    if (lastTime == -1)
      lastTime = time;
    else {
      long timeDiff = time - lastTime;
      if (timeDiff >= 2000) {
	// For example, 120 frames over 2000 ms gives 120 / 2000 * 1000 = 60.00 fps; the first call
	// only records the start time.
	double fps = ((double) frameCount) / timeDiff * 1000.0;
	myLabel.setText(format.format(fps) + " fps");
	frameCount = 0;
	lastTime = time;
      } 
    } 
  }
}
