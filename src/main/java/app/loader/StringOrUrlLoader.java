package app.loader;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

import options.EncodeOptions;

/**
 * Loads {@link String}s as {@link Uri}s, or {@link URL}s as {@link DecodeOutcome}s, using a
 * wrapped {@link Decoder}.
 */
public final class StringOrUrlLoader implements Decoder {
  // 0 handles String models, anything else handles URL models.
  public final int kind;
  public final Decoder wrappedLoader;

  /**
   * @param wrappedLoader The {@link Decoder} that loads the converted models.
   */
  public StringOrUrlLoader(Decoder wrappedLoader,int kind) {
  	this.kind=kind;this.wrappedLoader = wrappedLoader;
  }

  /**
   * Always true, but the cast throws ClassCastException when the model isn't a String for kind 0
   * or a URL otherwise.
   */
  @Override
  public boolean canHandle(Object model) {
    switch (kind){
        case 0:
        String s = (String) model;
  		return true;
  	default:
  		URL url = (URL) model;
        return true;
  	
  	}
  }

  @Override
  public ToGifThread buildLoadData(Object model, int width, int height,
      EncodeOptions options) {
  	ToGifThread dataFetcherGenerator=null;
  	
  		Uri uri;
  		switch (kind){
  	        case 0:
  	        String s = (String) model;
        		uri = TextUtils.isEmpty(s) ? null
        		: s.charAt(0) == '/' ? Uri.fromFile(new File(s)) : Uri.parse(s);
        		// Strings without a scheme are treated as file paths.
        		if (uri != null && uri.getScheme() == null) {
      				uri = Uri.fromFile(new File(s));
      			}
      			if (uri==null) {return null;}
      			// Returns null when the wrapped loader rejects the uri.
      			if (wrappedLoader.canHandle(uri)) {
  	      		dataFetcherGenerator=wrappedLoader.buildLoadData(uri, width, height, options);
  		      }
  	      		break;
  	        default:
  	        	URL url=(URL) model;
      			DecodeOutcome glideUrl = new DecodeOutcome(url);
  	        	// URLs go to the wrapped loader as a DecodeOutcome with no canHandle check.
  	        	dataFetcherGenerator=wrappedLoader.buildLoadData(glideUrl, width, height, options);
  	      		break;
  	  		
  	  	}
      return dataFetcherGenerator;
  }
}
