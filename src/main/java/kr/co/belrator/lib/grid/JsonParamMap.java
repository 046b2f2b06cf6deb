/*
 * HashMap whose getValue yields text, with "" for absent keys, and whose put gathers repeated
 * nested maps under one key.
 */
package kr.co.belrator.lib.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public final class JsonParamMap extends HashMap implements Serializable {

	public final String getValue (String key) {
		return containsKey (key) ? get (key).toString () : "";
	}
	
	@Override public final synchronized Object put (Object k, Object v) {
		// A second map for a key becomes a list [old, new], later maps are appended, and a non-map
		// old value is dropped.
		if ( v instanceof JsonParamMap && get (k) != null ) {
			Object o = get (k);
	 
			List vals;
			if ( o instanceof JsonParamMap ) {
				vals = new ArrayList ();
				vals.add (o);
			}
			else if ( o instanceof List )
				vals = (List) o;
			else
				vals = new ArrayList ();
	 
			vals.add (v);
			v = vals;
		}
		return super.put (k, v);
	}

}
