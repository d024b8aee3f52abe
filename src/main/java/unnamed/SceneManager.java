/*
 * Registers itself under "scene" when constructed; loadScenes reads the scene-base setting
 * (default "scene") and, for each subdirectory, starts a thread running a ProjectWatcher on it.
 * Watchers and their threads are kept in parallel vectors in start order. A missing base directory
 * is logged and nothing starts.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

/**
 * Starts a loader thread for each scene directory.
 */
public final class SceneManager extends PropertyHolder
{
    public Vector scenes;
    public Vector threads;
    
    public SceneManager()
    {
        this.scenes = new Vector();
        this.threads = new Vector();
        this.settings.setName("scene");
        HandlerRegistry.register("scene",this);        
    }
    
    public final void loadScenes()
    {
        File basedir = new File(ConfigProperties.getParameter("scene-base", "scene"));
        if (!basedir.isDirectory())
        {
            Log.logEvent(1, 967, this.settings, 
                         "Scene directory not found: " + basedir.toString());
            return;
        }        
        String[] contents = basedir.list();
        for (int idx = 0; idx < contents.length; ++idx)
        {
            this.startScene(basedir, contents[idx]);
        }
    }
    
    private void startScene(File sceneRoot, String sceneName)
    {
        File sceneFile = new File(sceneRoot,sceneName);
        // Plain files in the base directory are skipped.
        if (!sceneFile.isDirectory())
        {
            return;
        }
        
        ProjectWatcher loader = new ProjectWatcher(sceneFile);
        this.scenes.addElement(loader);
        Thread loadthread = new Thread(loader,"SceneManager");
        loadthread.start();
        this.threads.addElement(loadthread);
    }
}
