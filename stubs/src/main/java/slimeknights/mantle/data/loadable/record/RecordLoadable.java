// Stand-in for Mantle's RecordLoadable (stubs/): only the members this project calls.
package slimeknights.mantle.data.loadable.record;

import com.google.gson.JsonObject;

public interface RecordLoadable<T> {
    void serialize(T object, JsonObject json);
}
