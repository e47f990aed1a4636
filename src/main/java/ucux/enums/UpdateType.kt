package ucux.enums

/** What a version check asks for. */
enum class UpdateType {
    None, Suggest, Force
}
