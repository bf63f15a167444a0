/*
 * Parses inside Single.create: a null or empty item errors with NullPointerException, an http or
 * https prefix or an .html/.htm ending succeeds with LINK, and anything else errors with
 * UnhandledDescriptorException.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.types.parsers;

import com.galvanix.accesscontrol.modules.inbox.lib.types.FileType;
import com.galvanix.accesscontrol.modules.inbox.lib.types.ITypeParser;
import com.galvanix.accesscontrol.modules.inbox.lib.types.exceptions.UnhandledDescriptorException;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.reactivex.rxjava3.core.Single;

import java.util.Locale;

/**
 * A web page: an http or https URL, or a name ending in .html or .htm. The last parser TypeParser
 * tries.
 */
public class TypeParserHTML implements ITypeParser {

    @Override
    public Single<FileType> parse(String item) {

        return Single.create(emitter -> {
            if (!StringHelper.isNullOrEmpty(item)) {
                String lower = item.trim().toLowerCase(Locale.ROOT);
                if (lower.startsWith("http://") || lower.startsWith("https://")
                        || StringHelper.StripURLCacheAndDecodeFilename("", lower).matches(".*\\.html?")) {
                    emitter.onSuccess(FileType.LINK);
                } else {
                    emitter.onError(new UnhandledDescriptorException());
                }
            } else {
                emitter.onError(new NullPointerException("NullDescriptorException"));
            }
        });
    }
}
