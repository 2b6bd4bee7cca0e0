/*
 * Serves as an RxJava mapping function: copies the articles from an incoming container onto the
 * held profile and returns that same profile object.
 */
package com.vk.profile.data.d

import com.vk.dto.articles.ArticleListContainer
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

internal class ArticlesUpdater(private val profile: ExtendedCommunityProfile) : Function<ArticleListContainer, ExtendedCommunityProfile> {
    override fun apply(container: ArticleListContainer): ExtendedCommunityProfile {
        this.profile.articles = container.articles
        return this.profile
    }
}
