package app.transform;

import options.EncodeOptions;

import resource.Resource;

/**
 * Transforms a resource into another resource.
 */
public interface BodyTransformer {

    /**
     * @param c the input resource
     * @param o the options for the transformation
     * @return the transformed resource
     */
    Resource transform(Resource c, EncodeOptions o);
}
