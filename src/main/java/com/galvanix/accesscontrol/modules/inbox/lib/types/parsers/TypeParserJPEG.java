/*
 * Claims an item string as JPEG when the name taken from it ends in ".jpg" or ".jpeg". Otherwise
 * it fails with UnhandledDescriptorException, so TypeParser moves on to the next parser. Nothing
 * is checked until the returned Single is subscribed.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.types.parsers;

import com.galvanix.accesscontrol.modules.inbox.lib.types.FileType;
import com.galvanix.accesscontrol.modules.inbox.lib.types.ITypeParser;
import com.galvanix.accesscontrol.modules.inbox.lib.types.exceptions.UnhandledDescriptorException;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.reactivex.rxjava3.core.Single;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TypeParserJPEG implements ITypeParser {

    @Override
    public Single<FileType> parse(String item) {

        return Single.create(emitter -> {
            if (!StringHelper.isNullOrEmpty(item)) {
                try {
                    String encoded = "";

                    // The last piece after "=", or after "/" when there is no "=", is the part
                    // checked for escapes: "a/b?f=c.jpg" gives "c.jpg", and "a/b.jpg" gives
                    // "b.jpg".
                    if (item.contains("=")){
                        String[] splitGet = item.split("=");
                        encoded = splitGet[splitGet.length - 1];
                    } else {
                        String[] splitGet = item.split("/");
                        encoded = splitGet[splitGet.length - 1];
                    }


                    // The decoded text is not kept. A malformed % escape makes this throw
                    // IllegalArgumentException, which marks the item as unhandled.
                    URLDecoder.decode(encoded, "UTF-8");

                    String filename = StringHelper.StripURLCacheAndDecodeFilename("https://cdn.sample-host.example/", item);

                    // Accepts ".jpg" and ".jpeg" in any case.
                    if (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".jpeg")){
                        emitter.onSuccess(FileType.JPEG);
                    } else {
                        emitter.onError(new UnhandledDescriptorException());
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException uee) {
                    emitter.onError(new UnhandledDescriptorException());
                }
            } else {
                // This is not an UnhandledDescriptorException, so TypeParser passes it on instead
                // of trying the next parser.
                emitter.onError(new NullPointerException("NullDescriptorException"));
            }
        });



    }
}
