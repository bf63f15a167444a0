package com.galvanix.accesscontrol.modules.inbox.lib.types;

import io.reactivex.rxjava3.core.Single;

/**
 * Tells the type of a file or link from its URL. A parser that does not recognise it fails with
 * UnhandledDescriptorException, so that the next parser may try.
 */
public interface ITypeParser {

    Single<FileType> parse(String item);
}
