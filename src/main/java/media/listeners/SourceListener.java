/*
 * Callback that receives a source string from whoever produces it.
 */
package media.listeners;

public interface SourceListener {
    void onSource(String src);
}
