/*
 * Carries a message's id, type, numeric type id, real-time flag and expiry point; toString prints
 * all five fields in one line for logging.
 */
package app.message;

public final class MessageInfo {

    public int id;
    public String type;
    public int typeId;
    public boolean realTime;
    public long expirePoint;

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
          "id=" + id +
          ", typeId=" + typeId +
          ", type='" + type + '\'' +
          ", realTime=" + realTime +
          ", expirePoint=" + expirePoint +
          '}';
    }
}
