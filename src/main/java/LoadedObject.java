import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/** A resource that loads the World of an M3G file, or the object with a
 * given id from another loaded World.*/
public final class LoadedObject extends Resource {
	
	private LoadedObject() {
	}
	
	/** Creates a resource that loads the World in the given file.*/
	public static LoadedObject ofResource(String path) {
		LoadedObject obj = new LoadedObject();
		obj.args = new Object[1];
		obj.args[0] = path;
		obj.kind = 1;
		return obj;
	}

	/** Extracts the object with given id from the given World. */
	public static LoadedObject fromWorldObject(Resource world, int id) {
		LoadedObject obj = new LoadedObject();
		obj.args = new Object[2];
		obj.args[0] = world;
		obj.args[1] = new Integer(id);
		obj.kind = 2;
		return obj;
	}
	
	public final void load() throws Exception {
		if(kind == 1) {
			if(args.length == 1) {
				String filePath;
				filePath = (String) args[0];
				try {
					// A load failure is only logged. data stays unset and load() does not throw,
					// unlike the id lookup below.
					data = findWorld(Loader.load(filePath));
				}
				catch(Exception e) {
					if (filePath.endsWith("su30.m3g"))
					{
						Game.modelAvailable = false;
					}
					System.out.println("file "+ filePath +" not found...");
				}
			}
			if(args.length == 2) {
				data = findWorld(Loader.load(((ByteSource) args[0]).open((String)args[1]), 0));
			}
		}
		if(kind == 2) {
			// Find the object in the loaded World:
			Resource world = (Resource) args[0];
			int objectId = ((Integer) args[1]).intValue();
			// The source World is loaded on demand.
			if(!world.isLoaded()) 
				world.load();
			Object3D worldNode = (World) world.get();
			try {
				// A World that failed to load gives null here, so the lookup fails inside the try
				// and ends in the exception below.
				data = worldNode.find(objectId);
			} catch (Exception e) { }
			if(data == null)
				throw new Exception("Failed when trying loadData Object3d (ID="+objectId+") from World");
		}
	}

	/**
	 * The last World in the file wins; null if there is none.
	 */
	private static World findWorld(Object3D[] objects) {
		World world = null;
		for(int i = 0; i < objects.length; i++) {
			if(objects[i] instanceof World) {
				world = (World) objects[i];
			}
		}
		return world;
	}

	public final Object get() {
		return data;
	}
}
