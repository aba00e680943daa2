package results;

/** Receives the one result of a pending operation (LambdaAction's default kind completes it). */
public interface ResultSink {

    void complete(Object result);
}
