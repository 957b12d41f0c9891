Feature: Files the reports page offers are downloaded and read

  Scenario: User downloads the stock report and the orders file
    Given user is on "file://${PWD}/src/test/resources/pages/downloads.html" home page
    When user clicks on "${wXlsx}"
    And user clicks on "${wCsv}"
    And user wait for 2 seconds
    Then user verifies "stock" downloaded file should be present
    And user verifies "stock" file data count should be 3
    And user verifies "stock" file data count should be 1 for sheet "Returns"
    And user verifies "stock" file data should not be empty for sheet "Stock"
    And user verifies excel file column records count
      | stock | Stock | 1 | 3 |
    And user verifies "orders" csv file data count should be 4
    # the update step takes a path under src/test/resources/test-data/: the downloaded copy is updated
    When user update excel file "../../../../target/downloads/stock.xlsx" cell value as "Pune" for row 3 and column 1
    # a row the sheet does not hold yet: the update makes the row and its cell
    And user update excel file "../../../../target/downloads/stock.xlsx" cell value as "Pune" for row 4 and column 1
    Then user verifies excel file column contains records only for "Pune"
      | stock | Stock | 1 | Pune |
    And user verifies excel file column records count
      | stock | Stock | 1 | 4 |

  @mistake
  Scenario: User checks the column values of a report that was not downloaded
    Then user verifies excel file column contains records only for "Pune"
      | returns | Stock | 1 | Pune |

  @mistake
  Scenario: User counts the column records of a report that was not downloaded
    Then user verifies excel file column records count
      | returns | Stock | 1 | 3 |
