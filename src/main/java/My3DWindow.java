/*
 * Builds and runs a small Java 3D scene inside an applet: a spinning cone lit by two orbiting
 * coloured point lights, one of which carries a looping positional sound, plus a half-transparent
 * text label that can be shown or hidden. The constructor places the frame-rate label, the canvas
 * and a toggle button on the applet, then sets up the universe and audio device. It assembles the
 * scene graph through makeCone, makeLight, makeText and makeSound before attaching it. Rendering
 * starts paused, so the owner must later call startRenderer on canvas.
 */
import com.sun.j3d.audioengines.javasound.JavaSoundMixer;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Material;
import javax.media.j3d.MediaContainer;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.PointLight;
import javax.media.j3d.PointSound;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Sound;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

// This class serves as a container and scene graph over-seer for the Java 3D objects

class My3DWindow {

  private SimpleUniverse universe;
  protected Canvas3D canvas;
  private Label  label        = new Label("xx.xx fps");
  /**
   * mainBranch is the live root; textBranch is kept so toggleText can reattach it after detaching
   * it.
   */
  private BranchGroup mainBranch, textBranch;
 
  protected My3DWindow(Applet parent) throws Exception {	
    parent.add("South",label);
    GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
    GraphicsConfiguration config = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getBestConfiguration(template); 
    canvas = new MyCanvas3D(config, label);	
    // No frames are drawn until startRenderer is called, which the applet does in its start
    // method.
    canvas.stopRenderer();     // pause the actual rendering until we really need it...        
    canvas.setSize(new Dimension(300,300));    
    parent.add("West", canvas);  // added to the West side on the passed applet container
    Button b = new Button("Toggle Text");   // button to show or hide the text
    parent.add("North", b);  // added to the North side on the passed applet container
    // The applet passed in must implement ActionListener, otherwise this cast throws
    // ClassCastException and construction fails.
    b.addActionListener((ActionListener) parent);
    universe = new SimpleUniverse(canvas);	
    PhysicalEnvironment physicalEnv = universe.getViewer().getPhysicalEnvironment();
    // Installing an initialized JavaSoundMixer as the environment's audio device is what lets the
    // PointSound built in makeSound be played.
    JavaSoundMixer mixer = new JavaSoundMixer(physicalEnv);
    mixer.initialize();
    physicalEnv.setAudioDevice(mixer);
    mainBranch = new BranchGroup();
    mainBranch.setCapability(Group.ALLOW_CHILDREN_WRITE); 
    mainBranch.setCapability(Group.ALLOW_CHILDREN_EXTEND); // for toggleText
    Transform3D tr = new Transform3D();
    // Everything under mainGroup sits 30 units in front of the origin, so the cone and the 12-unit
    // light orbits stay in view.
    tr.setTranslation(new Vector3d(0.0, 0.0, -30.0));
    TransformGroup  mainGroup = new TransformGroup(tr);  
    mainBranch.addChild(mainGroup);	
    makeCone(mainGroup);	
    Transform3D trivial = new Transform3D(); 
    makeLight(mainGroup, trivial, new Color3f(0.2f,0.8f,0.7f), 3250, true);
    // A quarter turn about X swings the interpolator's Y axis onto the Z axis, so the second light
    // orbits in the XY plane while the first orbits in the XZ plane.
    Transform3D rot = new Transform3D();	rot.rotX(-Math.PI/2.0f); 
    makeLight(mainGroup, rot, new Color3f(0.8f,0.8f,0.2f), 8500, false);
    textBranch = makeText();
    mainBranch.addChild(textBranch);
    // Once the graph is live, capabilities can no longer be set, so all the ones above must
    // already be in place.
    universe.addBranchGraph(mainBranch);    // not yet visible
  }

  protected void toggleText() {    
    // textBranch is live only while attached to the live mainBranch; detaching relies on
    // ALLOW_DETACH from makeText, and re-adding relies on mainBranch's ALLOW_CHILDREN_EXTEND.
    if (textBranch.isLive())
      textBranch.detach();
    else 
      mainBranch.addChild(textBranch); 
  }

  private void makeCone(Group parent) {
    TransformGroup coneTrans = new TransformGroup();
    parent.addChild(coneTrans);
    // The interpolator below writes this group's transform on every frame, which needs this
    // capability.
    coneTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

    // create an appearance for the cone:

  Color3f obsColor = new Color3f(0.8f, 0.6f, 0.7f),
          black    = new Color3f(0.1f, 0.1f, 0.1f);

    Appearance app   = new Appearance();
    Material   mat   = new Material();
    mat.setDiffuseColor(obsColor);
    mat.setEmissiveColor(black);
    mat.setLightingEnable(true);
    app.setMaterial(mat); 
    // Cone of radius 5 and height 10, with 60 divisions around and 20 along its length; normals
    // are generated so the material responds to the point lights.
    coneTrans.addChild(new Cone(5.0f, 10.0f, Cone.GENERATE_NORMALS, 60, 20, app));
    Transform3D yAxis      = new Transform3D();
    // A quarter turn about Z maps the interpolator's Y axis onto negative X, so the cone turns
    // about the X axis.
    yAxis.rotZ(Math.PI / 2.0);
    Alpha spinCone = new Alpha(-1, 7700);  // -1 loop count, 7.7 secs per loop
    RotationInterpolator c = new RotationInterpolator(spinCone, coneTrans);
    c.setAxisOfRotation(yAxis);
    // Unbounded scheduling bounds keep the interpolator running wherever the view is.
    c.setSchedulingBounds(new BoundingSphere(new Point3d(), Float.MAX_VALUE));
    parent.addChild(c);
  }

  /**
   * Places a marker sphere and a point light 12 units from the spin centre and orbits them about
   * the Y axis of spinAxis, one revolution every spinPeriod milliseconds; for example 3250 gives
   * one orbit every 3.25 s.
   */
  private void makeLight(Group parent, Transform3D spinAxis, Color3f color, long spinPeriod, boolean playSound) {
    TransformGroup lightTrans = new TransformGroup();
    parent.addChild(lightTrans);
    lightTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    Transform3D lightPos = new Transform3D();
    lightPos.setTranslation(new Vector3f(12f, 0.0f, 0.0f));
    TransformGroup pointLightTrans = new TransformGroup(lightPos);
    lightTrans.addChild(pointLightTrans); // offset child of the spinning group
    Light theLight = new PointLight();
    theLight.setColor(color);  
    theLight.setInfluencingBounds(new BoundingSphere(new Point3d(), Float.MAX_VALUE));
    pointLightTrans.addChild(theLight);
    Appearance app = new Appearance();
    Material mat = new Material();
    // Giving the sphere an emissive colour equal to the light's colour makes it look self-lit.
    mat.setEmissiveColor(color);
    mat.setDiffuseColor(color);
    app.setMaterial(mat); 	
    // The light, the sphere and the optional sound share pointLightTrans, so all of them orbit
    // together.
    pointLightTrans.addChild(new Sphere(1.0f, app));  
    if (playSound)
      pointLightTrans.addChild(makeSound());
    Alpha spinSpeed = new Alpha();           // defaults to infinite # of loops...
    spinSpeed.setMode(Alpha.DECREASING_ENABLE);    // to run in "reverse"
    // With only the decreasing phase enabled, alpha falls from 1 to 0 on each loop, so the angle
    // sweeps backwards once per spinPeriod.
    spinSpeed.setDecreasingAlphaDuration(spinPeriod);
    RotationInterpolator rotLightControl = new RotationInterpolator(spinSpeed, lightTrans);
    rotLightControl.setAxisOfRotation(spinAxis);  
    rotLightControl.setSchedulingBounds(new BoundingSphere(new Point3d(), Float.MAX_VALUE));
    parent.addChild(rotLightControl);
  }

  private BranchGroup makeText() {
    BranchGroup result = new BranchGroup();
    // ALLOW_DETACH lets toggleText remove this branch while the scene is live.
    result.setCapability(BranchGroup.ALLOW_DETACH);
    Color3f     red;
    Text2D      aText;

    red    = new Color3f(1.0f,   0.0f, 0.0f);
    aText = new Text2D("Java3D",  red, "Helvetica", 24, Font.BOLD);
    TextureAttributes t = aText.getAppearance().getTextureAttributes();
    if (t == null) {   // create one if the appearance has none
      t = new TextureAttributes();
      aText.getAppearance().setTextureAttributes(t);
    }
    // MODULATE combines the text texture with the appearance's colour and lighting instead of
    // replacing them.
    t.setTextureMode(TextureAttributes.MODULATE);
    aText.getAppearance().getTransparencyAttributes().setTransparency(0.5f);	
    Transform3D placeText = new Transform3D();
    // This group hangs directly on mainBranch, not under the -30 translation, so the text sits 15
    // units in front of the origin and is scaled 30 times.
    placeText.setTranslation(new Vector3d(-5.0, 0.0, -15));
    placeText.setScale(30.0);
    TransformGroup textTG = new TransformGroup(placeText);
    textTG.addChild(aText);
    result.addChild(textTG);  
    return result;
  }

  private Sound makeSound() {
    BoundingSphere bounds =  new BoundingSphere(new Point3d(0.0, 0.0, 0.0), Double.MAX_VALUE);
    // The gain is 1 when the listener is at the source and 0 at 50 units away, so the volume rises
    // and falls as the light moves nearer and farther.
    float[] distances    = {0.0f, 50.0f};
    float[] distGains    = {1.0f, 0.0f};
    PointSound beepingSound;
    URL soundURL = getClass().getResource("boing.wav");
    System.out.println("soundURL = "+soundURL);
    MediaContainer soundData = new MediaContainer(soundURL);
    // Initial gain 3.0 at position (0,0,0) in pointLightTrans's frame, so the sound source travels
    // with the light.
    beepingSound = new PointSound(soundData,   
				  3.0f,    
				  0.0f, 0.0f, 0.0f);
    beepingSound.setDistanceGain(distances, distGains);
    beepingSound.setSchedulingBounds(bounds);
    // Repeats the clip 1000 times.
    beepingSound.setLoop(1000);
    beepingSound.setEnable(true);
    return beepingSound;
  }
}
