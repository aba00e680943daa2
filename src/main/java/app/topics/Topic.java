/*
 * Immutable topic identified by a taxonomy version, a model version and a topic code; all three
 * decide equality and hashing.
 */
package app.topics;

import common.Strings;

/** A Topic object with topic code combined with taxonomy and model versions. */
public final class Topic {

    public final long taxonomyVersion;
    public final long modelVersion;
    public final int topicCode;

    public Topic(
            long taxonomyVersion,
            long modelVersion,
            int topicCode) {
            this.taxonomyVersion = taxonomyVersion;
            this.modelVersion = modelVersion;
            this.topicCode = topicCode;
        }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Topic)) {
            return false;
        }

        Topic that = (Topic) o;
        return this.taxonomyVersion == that.taxonomyVersion && this.modelVersion == that.modelVersion && this.topicCode == that.topicCode;
    }

    @Override
    public int hashCode() {
        // taxonomyVersion is hashed and multiplied by 31 first, then modelVersion is mixed in and
        // topicCode added last: the same three fields that equals compares.
        int result = Strings.mixLong(Long.hashCode(taxonomyVersion) * 31, 31, modelVersion);
        return Integer.hashCode(topicCode) + result;
    }

    @Override
    public String toString() {
        // The text lists the three fields in order inside a Topic braces wrapper, built through
        // the string helpers.
        StringBuilder sb = new StringBuilder("TaxonomyVersion=");
        sb.append(taxonomyVersion);
        sb.append(", ModelVersion=").append(modelVersion);
        sb.append(", TopicCode=");
        return Strings.concat("Topic { ", Strings.appendAndToString(topicCode, " }", sb));
    }
}
