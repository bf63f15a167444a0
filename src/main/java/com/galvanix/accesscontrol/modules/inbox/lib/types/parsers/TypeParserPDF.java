package com.galvanix.accesscontrol.modules.inbox.lib.types.parsers;

import com.galvanix.accesscontrol.modules.inbox.lib.types.FileType;
import com.galvanix.accesscontrol.modules.inbox.lib.types.ITypeParser;
import com.galvanix.accesscontrol.modules.inbox.lib.types.exceptions.UnhandledDescriptorException;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.reactivex.rxjava3.core.Single;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TypeParserPDF implements ITypeParser {


    @Override
    public Single<FileType> parse(String item) {

        return Single.create(emitter -> {
            if (!StringHelper.isNullOrEmpty(item)) {
                try {
                    String encoded = "";

                    if (item.contains("=")){
                        String[] splitGet = item.split("=");
                        encoded = splitGet[splitGet.length - 1];
                    } else {
                        String[] splitGet = item.split("/");
                        encoded = splitGet[splitGet.length - 1];
                    }


                    // Only the final piece is decoded, so the export flag must arrive escaped. For
                    // example, "?q=exportPdf%3Dtrue" splits to "exportPdf%3Dtrue" and decodes to a
                    // match. A malformed % escape leaves the item to the other parsers.
                    String decoded = URLDecoder.decode(encoded, "UTF-8");

                    if (decoded.toLowerCase().contains("exportpdf=true")){ // POSSIBLE PDF
                        emitter.onSuccess(FileType.PDF);
                    } else if (StringHelper.StripURLCacheAndDecodeFilename("https://cdn.sample-host.example/", item).endsWith(".pdf")) { // THIS IS BUT PDF
                        emitter.onSuccess(FileType.PDF);
                    } else if (item.toLowerCase().contains("/documents/pdf/")) { // THIS IS BUT PDF
                        emitter.onSuccess(FileType.PDF);
                    } else {
                        // NOT A PDF - DUMP & LET OTHER PROCESSORS DEAL WITH IT.
                        emitter.onError(new UnhandledDescriptorException());
                    }
                }
                catch (UnsupportedEncodingException | IllegalArgumentException uee) {
                    emitter.onError(new UnhandledDescriptorException());
                }
            } else {
                emitter.onError(new NullPointerException("NullDescriptorException"));
            }
        });



    }
}
