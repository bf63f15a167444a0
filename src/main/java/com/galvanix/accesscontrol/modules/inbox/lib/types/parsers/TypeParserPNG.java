/*
 * Claims an item string as PNG when the name taken from it ends in ".png". Otherwise it fails with
 * UnhandledDescriptorException, so TypeParser tries the next parser. A null or empty item fails
 * with a NullPointerException instead.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.types.parsers;

import com.galvanix.accesscontrol.modules.inbox.lib.types.FileType;
import com.galvanix.accesscontrol.modules.inbox.lib.types.ITypeParser;
import com.galvanix.accesscontrol.modules.inbox.lib.types.exceptions.UnhandledDescriptorException;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.reactivex.rxjava3.core.Single;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TypeParserPNG implements ITypeParser {

    @Override
    public Single<FileType> parse(String item) {

        return Single.create(emitter -> {
            if (!StringHelper.isNullOrEmpty(item)) {
                try {
                    String encoded = "";

                    // Takes the last piece after "=", or after "/" when there is no "=":
                    // "a/b?f=c.png" gives "c.png".
                    if (item.contains("=")){
                        String[] splitGet = item.split("=");
                        encoded = splitGet[splitGet.length - 1];
                    } else {
                        String[] splitGet = item.split("/");
                        encoded = splitGet[splitGet.length - 1];
                    }


                    // The result is discarded. A malformed % escape throws here and sends the item
                    // on as unhandled.
                    URLDecoder.decode(encoded, "UTF-8");

                    String filename = StringHelper.StripURLCacheAndDecodeFilename("https://cdn.sample-host.example/", item);

                    // Unlike the JPEG check, this one is case-sensitive, so a name ending in
                    // ".PNG" is passed on to the JPEG parser.
                    if (filename.endsWith(".png")){
                        emitter.onSuccess(FileType.PNG);
                    } else {
                        emitter.onError(new UnhandledDescriptorException());
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException uee) {
                    emitter.onError(new UnhandledDescriptorException());
                }
            } else {
                emitter.onError(new NullPointerException("NullDescriptorException"));
            }
        });



    }
}
