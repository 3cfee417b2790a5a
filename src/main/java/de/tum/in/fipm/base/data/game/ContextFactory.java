package de.tum.in.fipm.base.data.game;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeData;
import de.tum.in.fipm.base.kipmmodels.util.KipmEpisodeDataIO;

import java.util.Collection;
import java.util.Vector;

/**
 * Registry of the IOs that read the contexts (games, episodes), one per
 * context class, and access to the contexts through them.
 */
public class ContextFactory {

	private static class Registration<T extends KipmEpisodeData> {
		KipmEpisodeDataIO<T> io;

		Class<T> contextClass;

		Registration(KipmEpisodeDataIO<T> io, Class<T> contextClass) {
			this.io = io;
			this.contextClass = contextClass;
		}

		/**
		 * @return the names of the contexts of the given class this IO reads
		 */
		Collection<String> getNames(Class<? extends ContextData> cls)
				throws GameDataException {
			if (cls.isAssignableFrom(contextClass))
				return io.getContextNames(contextClass);
			return new Vector<String>();
		}

		ContextData read(String name) throws GameDataException {
			return io.readContextStub(contextClass, name);
		}
	}

	private static Vector<Registration<?>> registrations = new Vector<Registration<?>>();

	/**
	 * Registers the IO that reads the contexts of the given class.
	 */
	public static <T extends KipmEpisodeData> void registerContextIO(
			KipmEpisodeDataIO<T> io, Class<T> contextClass) {
		registrations.add(new Registration<T>(io, contextClass));
	}

	/**
	 * @return the names of all contexts
	 */
	public static Vector<String> getAllGameNames() throws GameDataException {
		return getGameNames(ContextData.class);
	}

	/**
	 * @return the names of the contexts of the given class
	 */
	public static Vector<String> getGameNames(
			Class<? extends ContextData> contextClass) throws GameDataException {
		Vector<String> result = new Vector<String>();
		for (Registration<?> r : registrations)
			result.addAll(r.getNames(contextClass));
		return result;
	}

	/**
	 * Reads the contexts of the given names (without their detail data).
	 */
	public static Vector<ContextData> readAllGames(Collection<String> names)
			throws GameDataException {
		Vector<Collection<String>> known = new Vector<Collection<String>>();
		for (Registration<?> r : registrations)
			known.add(r.getNames(ContextData.class));
		Vector<ContextData> result = new Vector<ContextData>();
		for (String name : names) {
			for (int i = 0; i < registrations.size(); i++) {
				if (known.get(i).contains(name)) {
					ContextData game = registrations.get(i).read(name);
					if (game != null)
						result.add(game);
					break;
				}
			}
		}
		return result;
	}
}
