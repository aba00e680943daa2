/*
 * Decoder whose behaviour is chosen by kind. Kind 0 accepts any model, kind 1 casts the model to
 * File, and other kinds refuse everything. buildLoadData pairs an ObjectKey of the model with a
 * CropThread in a ToGifThread; the CropThread's flag is 1 for kind 0 and 0 for kind 1. EMPTY is a
 * shared kind-0 instance.
 */
package app.loader;

import java.io.File;

import key.ObjectKey;

import options.EncodeOptions;

public final class FileModelLoader implements Decoder {
	public static final FileModelLoader EMPTY = new FileModelLoader(0);
	// 0 handles any model, 1 handles File models, anything else handles nothing.
	public final int kind;
	public FileModelLoader(int kind) {
		this.kind=kind;
	}

  @Override
  public boolean canHandle(Object model) {
  	boolean canHandle=true;
  	switch (kind){
  	        case 0:
  	        break;
  	        case 1:
  	        // The cast lets a null or File model through and throws ClassCastException for any
  	        // other type.
  	        File file=(File) model;
  	        break;
  	        default:
  	        canHandle=false;
  	  		break;
  	  	}
    return canHandle;
  }

  @Override
  public ToGifThread buildLoadData(Object model, int width, int height,
      EncodeOptions options) {
  	// Stays null for kinds other than 0 and 1, so those loaders return null, in line with
  	// canHandle returning false.
  	ToGifThread dataFetcherGenerator=null;
  		switch (kind){
  	        case 0:
  	        dataFetcherGenerator=new ToGifThread(
          	new ObjectKey(model),
          	new CropThread(model,1));
  	        break;
  	        case 1:
  	        File file=(File) model;
  	        dataFetcherGenerator=new ToGifThread(new ObjectKey(file), new CropThread(file,0));
  	        break;
  	        default:
  	  		break;
  	  	}
    return dataFetcherGenerator;
  }

}
