/*
 * Lets code name the Navigation library's NavController as NavigationController.
 */
package app.navigation

typealias NavigationController = androidx.navigation.NavController
