/*
 * Builds DataPointer closures, either an identity pointer or one that follows a slash-separated
 * path down nested maps.
 */
package org.braledex.openam.amp.dsl.datapointers

class DataPointers {

    private static DataPointer defaultPointer = { data ->
        return data
    }

    static DataPointer defaultPointer(){
        return defaultPointer
    }

    static DataPointer pathPointer(String path){
        if (path == null){
            return defaultPointer()
        } else {
            // The leading slash is dropped before splitting, so "/a/b" and "a/b" both give
            // fragments a and b.
            def pathFragments = (path - ~'^/').split('/')

            // Walks down the nested maps one path fragment at a time
            return {Map<String,Object> data ->
                def pointedData = data
                pathFragments.each {
                    // Safe navigation turns any missing key into a null result instead of an
                    // exception.
                    pointedData = pointedData?.get(it)
                }
                return pointedData
            }
        }
    }
}
