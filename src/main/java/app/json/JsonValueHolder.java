/*
 * Value and field writer that also accepts a JsonElement and exposes its Json.
 */
package app.json;

import rentatec.FieldWriter;
import rentatec.ValueWriter;

public interface JsonValueHolder extends ValueWriter, FieldWriter {

    public void setElement(JsonElement e);

    public Json currentConfig();
}
