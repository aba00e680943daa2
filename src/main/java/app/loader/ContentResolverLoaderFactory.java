/*
 * Factory that builds an AnalysisResult holding this factory for either kind value, which gives
 * the built decoder access to the stored ContentResolver.
 */
package app.loader;

import android.content.ContentResolver;

public final class ContentResolverLoaderFactory implements BillingRequest {
  public final int kind;
  public final ContentResolver contentResolver;

  public ContentResolverLoaderFactory(ContentResolver contentResolver, int kind) {
    this.kind=kind;
    this.contentResolver = contentResolver;
  }

  @Override public Decoder build(ModelLoaderRegistry multiFactory) {
  	switch (kind){
  	        case 0:
    return new AnalysisResult(this);
  	        default:
    return new AnalysisResult(this);
  	}
  }
}
